/*
 * Sends startCameraRegister with the deviceId; unlike StartDeviceRegisterRequest, its result is
 * parsed as a CameraDevice rather than an OpenerDevice.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.CameraDevice;

/**
 * The request behind {@code HubConnection.startCameraRegister}.
 */
public class StartCameraRegisterRequest extends ChannelMessage<CameraDevice> {

    public StartCameraRegisterRequest(String deviceId) {
        super("startCameraRegister", "deviceId", deviceId);
    }
}
