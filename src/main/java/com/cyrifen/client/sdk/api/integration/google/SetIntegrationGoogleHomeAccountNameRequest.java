/*
 * Builds the setIntegrationGoogleHomeAccountName message as a ChannelMessage typed to
 * IntegrationAccount.
 */
package com.cyrifen.client.sdk.api.integration.google;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

/**
 * The request behind {@code HubConnection.setIntegrationGoogleHomeAccountName}.
 */
public class SetIntegrationGoogleHomeAccountNameRequest extends ChannelMessage<IntegrationAccount> {

    public SetIntegrationGoogleHomeAccountNameRequest(String userPin, String oldId, String newId) {
        // Same layout as the Alexa name request: userPin, oldId and newId pairs after the call
        // name.
        super("setIntegrationGoogleHomeAccountName", "userPin", userPin, "oldId", oldId, "newId", newId);
    }
}
