/*
 * Sends setRemoteControlUser with the integer rid and the userName string, and reads a
 * RemoteControl from the answer's result.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.remote.RemoteControl;

/**
 * The request behind {@code HubConnection.setRemoteControlUser}.
 */
public class SetRemoteControlUserRequest extends ChannelMessage<RemoteControl> {

    public SetRemoteControlUserRequest(int rid, String userName) {
        super("setRemoteControlUser", "rid", rid, "userName", userName);
    }
}
