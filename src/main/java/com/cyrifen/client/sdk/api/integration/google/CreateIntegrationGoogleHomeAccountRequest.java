/*
 * Builds the createIntegrationGoogleHomeAccount message as a ChannelMessage typed to
 * IntegrationAccount.
 */
package com.cyrifen.client.sdk.api.integration.google;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

/**
 * The request behind {@code HubConnection.createIntegrationGoogleHomeAccount}.
 */
public class CreateIntegrationGoogleHomeAccountRequest extends ChannelMessage<IntegrationAccount> {

    public CreateIntegrationGoogleHomeAccountRequest(String userPin, String id, String pin) {
        // Pairs follow the call name in this order: userPin, then id, then pin, each value right
        // after its key.
        super("createIntegrationGoogleHomeAccount", "userPin", userPin, "id", id, "pin", pin);
    }
}
