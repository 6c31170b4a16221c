/*
 * Sends getRemoteControls with a payload of just the requestId and reads the answer's result as a
 * list of RemoteControl objects.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.remote.RemoteControl;

import java.util.List;

/**
 * The request behind {@code HubConnection.getRemoteControls}.
 */
public class GetRemoteControlsRequest extends ChannelMessage<List<RemoteControl>> {

    public GetRemoteControlsRequest() {
        super("getRemoteControls");
    }
}
