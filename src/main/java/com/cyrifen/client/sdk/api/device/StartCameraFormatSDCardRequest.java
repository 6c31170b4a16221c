/*
 * Sends startCameraFormatSDCard with the deviceId; any progress answers reach onProgress and keep
 * it pending until a result parsed as a CameraDevice arrives.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.CameraDevice;

/**
 * The request behind {@code HubConnection.startCameraFormatSDCard}.
 */
public class StartCameraFormatSDCardRequest extends ChannelMessage<CameraDevice> {

    public StartCameraFormatSDCardRequest(String deviceId) {
        super("startCameraFormatSDCard", "deviceId", deviceId);
    }
}
