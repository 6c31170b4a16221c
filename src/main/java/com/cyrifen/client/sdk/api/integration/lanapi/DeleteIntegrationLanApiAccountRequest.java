/*
 * Builds the deleteIntegrationLanApiAccount message, typed to LanApiInfo.
 */
package com.cyrifen.client.sdk.api.integration.lanapi;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.integration.LanApiInfo;

/**
 * The request behind {@code HubConnection.deleteIntegrationLanApiAccount}.
 */
public class DeleteIntegrationLanApiAccountRequest extends ChannelMessage<LanApiInfo> {

    public DeleteIntegrationLanApiAccountRequest(String id) {
        // Carries one pair, id, and no userPin, unlike the Alexa, Google Home and Siri account
        // requests.
        super("deleteIntegrationLanApiAccount", "id", id);
    }
}
