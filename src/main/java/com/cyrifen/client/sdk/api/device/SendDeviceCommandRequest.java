/*
 * Sends sendDeviceCommand with deviceId, the integer command and pin, and parses the result
 * through the Device adapter into a camera or opener.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.Device;

/**
 * The request behind {@code HubConnection.sendDeviceCommand}.
 */
public class SendDeviceCommandRequest extends ChannelMessage<Device> {

    public SendDeviceCommandRequest(String deviceId, int command, String pin) {
        super("sendDeviceCommand", "deviceId", deviceId, "command", command, "pin", pin);
    }
}
