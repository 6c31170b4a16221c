/*
 * Sends createIntegrationAmazonAlexaAccount with three strings, userPin, id and pin, in that order
 * before requestId; the answer's result is parsed as a single IntegrationAccount.
 */
package com.cyrifen.client.sdk.api.integration.alexa;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

/**
 * The request behind {@code HubConnection.createIntegrationAmazonAlexaAccount}.
 */
public class CreateIntegrationAmazonAlexaAccountRequest extends ChannelMessage<IntegrationAccount> {

    public CreateIntegrationAmazonAlexaAccountRequest(String userPin, String id, String pin) {
        super("createIntegrationAmazonAlexaAccount", "userPin", userPin, "id", id, "pin", pin);
    }
}
