/*
 * Builds the setIntegrationLanApiEnabled message, typed to LanApiInfo.
 */
package com.cyrifen.client.sdk.api.integration.lanapi;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.integration.LanApiInfo;

/**
 * The request behind {@code HubConnection.setIntegrationLanApiEnabled}.
 */
public class SetIntegrationLanApiEnabledRequest extends ChannelMessage<LanApiInfo> {

    public SetIntegrationLanApiEnabledRequest(boolean enabled) {
        // A single boolean pair under enabled; no userPin or id is sent.
        super("setIntegrationLanApiEnabled", "enabled", enabled);
    }
}
