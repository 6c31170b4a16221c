/*
 * Sends setCameraChimeType with the deviceId and the integer chimeType, passed on without any
 * range check, and reads the result as a CameraDevice.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.CameraDevice;

/**
 * The request behind {@code HubConnection.setCameraChimeType}.
 */
public class SetCameraChimeTypeRequest extends ChannelMessage<CameraDevice> {

    public SetCameraChimeTypeRequest(String deviceId, int chimeType) {
        super("setCameraChimeType", "deviceId", deviceId, "chimeType", chimeType);
    }
}
