/*
 * Sends setCameraAudioDetectionSettings with deviceId, enabled as a JSON boolean and sensitivity
 * as a number, e.g. {"deviceId":"d","enabled":true,"sensitivity":3,"requestId":...}; the result is
 * a CameraDevice.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.CameraDevice;

/**
 * The request behind {@code HubConnection.setCameraAudioDetectionSettings}.
 */
public class SetCameraAudioDetectionSettingsRequest extends ChannelMessage<CameraDevice> {

    public SetCameraAudioDetectionSettingsRequest(String deviceId, boolean enabled, int sensitivity) {
        super("setCameraAudioDetectionSettings", "deviceId", deviceId, "enabled", enabled, "sensitivity", sensitivity);
    }
}
