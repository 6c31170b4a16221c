/*
 * Builds the setIntegrationGoogleHomeAccountPinRequired message as a ChannelMessage typed to
 * IntegrationAccount.
 */
package com.cyrifen.client.sdk.api.integration.google;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

/**
 * The request behind {@code HubConnection.setIntegrationGoogleHomeAccountPinRequired}.
 */
public class SetIntegrationGoogleHomeAccountPinRequiredRequest extends ChannelMessage<IntegrationAccount> {

    public SetIntegrationGoogleHomeAccountPinRequiredRequest(String userPin, String id, boolean required) {
        // The flag goes as a boolean value under the key required, after the userPin and id pairs.
        super("setIntegrationGoogleHomeAccountPinRequired", "userPin", userPin, "id", id, "required", required);
    }
}
