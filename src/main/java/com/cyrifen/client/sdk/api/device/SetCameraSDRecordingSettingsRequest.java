/*
 * Sends setCameraSDRecordingSettings with deviceId and two independent booleans, enabledAtNight
 * and enabledByMotionDetection, each written as JSON true or false; the answer's result is parsed
 * as a CameraDevice.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.CameraDevice;

/**
 * The request behind {@code HubConnection.setCameraSDRecordingSettings}.
 */
public class SetCameraSDRecordingSettingsRequest extends ChannelMessage<CameraDevice> {

    public SetCameraSDRecordingSettingsRequest(String deviceId, boolean enabledAtNight, boolean enabledByMotionDetection) {
        super("setCameraSDRecordingSettings", "deviceId", deviceId, "enabledAtNight", enabledAtNight, "enabledByMotionDetection", enabledByMotionDetection);
    }
}
