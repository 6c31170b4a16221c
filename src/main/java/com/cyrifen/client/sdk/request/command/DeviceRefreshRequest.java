package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;

/**
 * A demo device is always up to date, so a refresh reads the device as GetDeviceRequest does.
 */
public class DeviceRefreshRequest extends GetDeviceRequest {

    public DeviceRefreshRequest(DemoHub module, String deviceId) {
        super(module, deviceId);
    }
}
