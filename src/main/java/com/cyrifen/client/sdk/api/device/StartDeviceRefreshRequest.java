/*
 * Sends startDeviceRefresh with the deviceId and parses the result through the Device adapter, so
 * a deviceType of 300 yields a CameraDevice.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.Device;

/**
 * The request behind {@code HubConnection.startDeviceRefresh}.
 */
public class StartDeviceRefreshRequest extends ChannelMessage<Device> {

    public StartDeviceRefreshRequest(String deviceId) {
        super("startDeviceRefresh", "deviceId", deviceId);
    }
}
