/*
 * Sends deleteRemoteControl with the integer rid as its only argument and parses the answer's
 * result as a list of RemoteControl.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.remote.RemoteControl;

import java.util.List;

/**
 * The request behind {@code HubConnection.deleteRemoteControl}.
 */
public class DeleteRemoteControlRequest extends ChannelMessage<List<RemoteControl>> {

    public DeleteRemoteControlRequest(int rid) {
        super("deleteRemoteControl", "rid", rid);
    }
}
