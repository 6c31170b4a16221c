/*
 * Builds the setIntegrationAmazonAlexaAccountName message as a ChannelMessage typed to
 * IntegrationAccount.
 */
package com.cyrifen.client.sdk.api.integration.alexa;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

/**
 * The request behind {@code HubConnection.setIntegrationAmazonAlexaAccountName}.
 */
public class SetIntegrationAmazonAlexaAccountNameRequest extends ChannelMessage<IntegrationAccount> {

    public SetIntegrationAmazonAlexaAccountNameRequest(String userPin, String oldId, String newId) {
        // The call name leads, then name and value pairs for userPin, oldId and newId, each value
        // right after its key.
        super("setIntegrationAmazonAlexaAccountName", "userPin", userPin, "oldId", oldId, "newId", newId);
    }
}
