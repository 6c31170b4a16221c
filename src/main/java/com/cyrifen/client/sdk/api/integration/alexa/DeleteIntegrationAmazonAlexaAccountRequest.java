/*
 * Sends deleteIntegrationAmazonAlexaAccount with userPin and the account id; unlike the create
 * request, the result is read as a list of IntegrationAccount rather than a single one.
 */
package com.cyrifen.client.sdk.api.integration.alexa;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

import java.util.List;

/**
 * The request behind {@code HubConnection.deleteIntegrationAmazonAlexaAccount}.
 */
public class DeleteIntegrationAmazonAlexaAccountRequest extends ChannelMessage<List<IntegrationAccount>> {

    public DeleteIntegrationAmazonAlexaAccountRequest(String userPin, String id) {
        super("deleteIntegrationAmazonAlexaAccount", "userPin", userPin, "id", id);
    }
}
