/*
 * Sends getHubUpdateAvailable with no arguments and hands the result to the callback as a String.
 */
package com.cyrifen.client.sdk.api.hub;

import com.cyrifen.client.sdk.api.ChannelMessage;

/**
 * The request behind {@code HubConnection.getHubUpdateAvailable}.
 */
public class GetHubUpdateAvailableRequest extends ChannelMessage<String> {

    public GetHubUpdateAvailableRequest() {
        super("getHubUpdateAvailable");
    }
}
