package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;

/**
 * A demo device is always up to date, so a refresh reads the device as GetDeviceRequest does,
 * after reporting progress 1 at once, as the hub does.
 */
public class DeviceRefreshRequest extends GetDeviceRequest {

    public DeviceRefreshRequest(DemoHub module, String deviceId) {
        super(module, deviceId);
    }

    @Override
    public void execute() {
        scheduleAfter(() -> reportProgress(1, null), 0);
        super.execute();
    }
}
