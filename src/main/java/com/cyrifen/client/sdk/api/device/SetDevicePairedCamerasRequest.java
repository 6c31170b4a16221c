/*
 * Sends setDevicePairedCameras with deviceId and the cameras list written as a JSON array of
 * strings, [] when the list is empty; the result is an OpenerDevice.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.OpenerDevice;

import java.util.List;

/**
 * The request behind {@code HubConnection.setDevicePairedCameras}.
 */
public class SetDevicePairedCamerasRequest extends ChannelMessage<OpenerDevice> {

    public SetDevicePairedCamerasRequest(String deviceId, List<String> cameras) {
        super("setDevicePairedCameras", "deviceId", deviceId, "cameras", cameras);
    }
}
