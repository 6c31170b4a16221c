/*
 * Builds the setIntegrationLanApiHttpAllowed message, typed to LanApiInfo.
 */
package com.cyrifen.client.sdk.api.integration.lanapi;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.integration.LanApiInfo;

/**
 * The request behind {@code HubConnection.setIntegrationLanApiHttpAllowed}.
 */
public class SetIntegrationLanApiHttpAllowedRequest extends ChannelMessage<LanApiInfo> {

    public SetIntegrationLanApiHttpAllowedRequest(boolean allowed) {
        // A single boolean pair under allowed; no userPin or id is sent.
        super("setIntegrationLanApiHttpAllowed", "allowed", allowed);
    }
}
