/*
 * Sends startHubUpdate with no arguments; progress answers keep it pending until a String result
 * arrives.
 */
package com.cyrifen.client.sdk.api.hub;

import com.cyrifen.client.sdk.api.ChannelMessage;

/**
 * The request behind {@code HubConnection.startHubUpdate}.
 */
public class StartHubUpdateRequest extends ChannelMessage<String> {

    public StartHubUpdateRequest() {
        super("startHubUpdate");
    }
}
