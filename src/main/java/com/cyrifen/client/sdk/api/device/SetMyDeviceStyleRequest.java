/*
 * Sends setMyDeviceStyle with pin, deviceId and style as three strings, in that order before
 * requestId, and parses the result as an OpenerDevice.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.OpenerDevice;

/**
 * The request behind {@code HubConnection.setMyDeviceStyle}.
 */
public class SetMyDeviceStyleRequest extends ChannelMessage<OpenerDevice> {

    public SetMyDeviceStyleRequest(String pin, String deviceId, String style) {
        super("setMyDeviceStyle", "pin", pin, "deviceId", deviceId, "style", style);
    }
}
