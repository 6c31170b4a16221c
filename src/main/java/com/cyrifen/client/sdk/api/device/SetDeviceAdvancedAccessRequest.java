/*
 * Sends setDeviceAdvancedAccess with deviceId and the DeviceAdvancedAccess object turned into a
 * JSON tree by the shared Gson, a null one as JSON null; the result is an OpenerDevice.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedAccess;
import com.cyrifen.client.sdk.model.device.OpenerDevice;

/**
 * The request behind {@code HubConnection.setDeviceAdvancedAccess}.
 */
public class SetDeviceAdvancedAccessRequest extends ChannelMessage<OpenerDevice> {

    public SetDeviceAdvancedAccessRequest(String deviceId, DeviceAdvancedAccess advancedAccess) {
        super("setDeviceAdvancedAccess", "deviceId", deviceId, "advancedAccess", advancedAccess);
    }
}
