/*
 * Sends startDeviceRegister with the deviceId and parses the result directly as an OpenerDevice,
 * so the Device adapter's deviceType check is not applied.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.OpenerDevice;

/**
 * The request behind {@code HubConnection.startDeviceRegister}.
 */
public class StartDeviceRegisterRequest extends ChannelMessage<OpenerDevice> {

    public StartDeviceRegisterRequest(String deviceId) {
        super("startDeviceRegister", "deviceId", deviceId);
    }
}
