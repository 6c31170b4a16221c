/*
 * Sends setCameraMotionDetectionSettings with deviceId, enabled and sensitivity in that order,
 * followed by requestId, the same payload shape as the audio detection request; the result is a
 * CameraDevice.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.CameraDevice;

/**
 * The request behind {@code HubConnection.setCameraMotionDetectionSettings}.
 */
public class SetCameraMotionDetectionSettingsRequest extends ChannelMessage<CameraDevice> {

    public SetCameraMotionDetectionSettingsRequest(String deviceId, boolean enabled, int sensitivity) {
        super("setCameraMotionDetectionSettings", "deviceId", deviceId, "enabled", enabled, "sensitivity", sensitivity);
    }
}
