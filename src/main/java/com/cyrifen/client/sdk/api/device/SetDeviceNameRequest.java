/*
 * Sends setDeviceName with deviceId and name, a null name going out as JSON null, and parses the
 * result through the Device adapter.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.Device;

/**
 * The request behind {@code HubConnection.setDeviceName}.
 */
public class SetDeviceNameRequest extends ChannelMessage<Device> {

    public SetDeviceNameRequest(String deviceId, String name) {
        super("setDeviceName", "deviceId", deviceId, "name", name);
    }
}
