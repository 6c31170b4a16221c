/*
 * Sends startCameraReboot with the deviceId and completes with the CameraDevice parsed from the
 * answer's result, or fails with the hub's errorCode.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.CameraDevice;

/**
 * The request behind {@code HubConnection.startCameraReboot}.
 */
public class StartCameraRebootRequest extends ChannelMessage<CameraDevice> {

    public StartCameraRebootRequest(String deviceId) {
        super("startCameraReboot", "deviceId", deviceId);
    }
}
