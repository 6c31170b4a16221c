/*
 * Builds the deleteIntegrationGoogleHomeAccount message, typed to a list of IntegrationAccount
 * rather than a single account.
 */
package com.cyrifen.client.sdk.api.integration.google;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

import java.util.List;

/**
 * The request behind {@code HubConnection.deleteIntegrationGoogleHomeAccount}.
 */
public class DeleteIntegrationGoogleHomeAccountRequest extends ChannelMessage<List<IntegrationAccount>> {

    public DeleteIntegrationGoogleHomeAccountRequest(String userPin, String id) {
        // Only two pairs follow the call name: userPin and id.
        super("deleteIntegrationGoogleHomeAccount", "userPin", userPin, "id", id);
    }
}
