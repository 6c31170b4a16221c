/*
 * Builds the setIntegrationAmazonAlexaAccountPin message as a ChannelMessage typed to
 * IntegrationAccount.
 */
package com.cyrifen.client.sdk.api.integration.alexa;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

/**
 * The request behind {@code HubConnection.setIntegrationAmazonAlexaAccountPin}.
 */
public class SetIntegrationAmazonAlexaAccountPinRequest extends ChannelMessage<IntegrationAccount> {

    public SetIntegrationAmazonAlexaAccountPinRequest(String userPin, String id, String newPin) {
        // After the call name come pairs for userPin, id and newPin; userPin and newPin travel
        // under separate keys.
        super("setIntegrationAmazonAlexaAccountPin", "userPin", userPin, "id", id, "newPin", newPin);
    }
}
