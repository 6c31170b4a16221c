/*
 * Sends getRemoteControl with the integer rid as its only argument and parses the answer's result
 * as a single RemoteControl.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.remote.RemoteControl;

/**
 * The request behind {@code HubConnection.getRemoteControl}.
 */
public class GetRemoteControlRequest extends ChannelMessage<RemoteControl> {

    public GetRemoteControlRequest(int rid) {
        super("getRemoteControl", "rid", rid);
    }
}
