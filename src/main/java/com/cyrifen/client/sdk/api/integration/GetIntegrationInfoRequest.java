/*
 * Sends getIntegrationInfo with userPin as its only argument, written as a string or JSON null,
 * and parses the answer's result as an IntegrationInfo.
 */
package com.cyrifen.client.sdk.api.integration;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.integration.IntegrationInfo;

/**
 * The request behind {@code HubConnection.getIntegrationInfo}.
 */
public class GetIntegrationInfoRequest extends ChannelMessage<IntegrationInfo> {

    public GetIntegrationInfoRequest(String userPin) {
        super("getIntegrationInfo", "userPin", userPin);
    }
}
