/*
 * Builds the setIntegrationGoogleHomeAccountPin message as a ChannelMessage typed to
 * IntegrationAccount.
 */
package com.cyrifen.client.sdk.api.integration.google;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

/**
 * The request behind {@code HubConnection.setIntegrationGoogleHomeAccountPin}.
 */
public class SetIntegrationGoogleHomeAccountPinRequest extends ChannelMessage<IntegrationAccount> {

    public SetIntegrationGoogleHomeAccountPinRequest(String userPin, String id, String newPin) {
        // Same layout as the Alexa pin request: userPin, id and newPin pairs after the call name.
        super("setIntegrationGoogleHomeAccountPin", "userPin", userPin, "id", id, "newPin", newPin);
    }
}
