/*
 * Sends setDevicePartOpenPosition with deviceId and a single integer value, written without any
 * range check, and parses the answer's result as an OpenerDevice.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.OpenerDevice;

/**
 * The request behind {@code HubConnection.setDevicePartOpenPosition}.
 */
public class SetDevicePartOpenPositionRequest extends ChannelMessage<OpenerDevice> {

    public SetDevicePartOpenPositionRequest(String deviceId, int value) {
        super("setDevicePartOpenPosition", "deviceId", deviceId, "value", value);
    }
}
