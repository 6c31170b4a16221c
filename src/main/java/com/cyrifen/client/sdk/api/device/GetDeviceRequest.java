/*
 * Sends getDevice with the deviceId; the result becomes a CameraDevice when its deviceType is 300
 * and an OpenerDevice otherwise.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.Device;

/**
 * The request behind {@code HubConnection.getDevice}.
 */
public class GetDeviceRequest extends ChannelMessage<Device> {

    public GetDeviceRequest(String deviceId) {
        super("getDevice", "deviceId", deviceId);
    }
}
