/*
 * Sends setDeviceAdvancedParameter with deviceId and the DeviceAdvancedParameter serialized by the
 * shared Gson, and takes a DeviceAdvancedParameter, not a device, parsed from the answer as the
 * result.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedParameter;

/**
 * The request behind {@code HubConnection.setDeviceAdvancedParameter}.
 */
public class SetDeviceAdvancedParameterRequest extends ChannelMessage<DeviceAdvancedParameter> {

    public SetDeviceAdvancedParameterRequest(String deviceId, DeviceAdvancedParameter advancedParameter) {
        super("setDeviceAdvancedParameter", "deviceId", deviceId, "advancedParameter", advancedParameter);
    }
}
