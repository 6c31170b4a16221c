/*
 * Sends startRemoteControlCodeset with pin, the integer rid and devices, which is a single string
 * rather than a list, and reads the result as a RemoteControl.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.remote.RemoteControl;

/**
 * The request behind {@code HubConnection.startRemoteControlCodeset}.
 */
public class StartRemoteControlCodesetRequest extends ChannelMessage<RemoteControl> {

    public StartRemoteControlCodesetRequest(String pin, int rid, String devices) {
        super("startRemoteControlCodeset", "pin", pin, "rid", rid, "devices", devices);
    }
}
