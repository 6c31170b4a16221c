/*
 * Sends setDevicePairedCameras with deviceId and two integers, e.g. id 1 and position 40 give
 * "id":1,"position":40 in the payload; the result is an OpenerDevice.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.OpenerDevice;

/**
 * The request behind {@code HubConnection.setDevicePartOpenAlias}.
 */
public class SetDevicePartOpenAliasRequest extends ChannelMessage<OpenerDevice> {

    public SetDevicePartOpenAliasRequest(String deviceId, int id, int position) {
        super("setDevicePartOpenAlias", "deviceId", deviceId, "id", id, "position", position);
    }
}
