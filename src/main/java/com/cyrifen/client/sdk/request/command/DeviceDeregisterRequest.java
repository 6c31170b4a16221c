package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;

/**
 * Removes a device from the hub. Reports 20 for an unknown id.
 */
public class DeviceDeregisterRequest extends BaseRequest<Void> {

    private final String deviceId;

    public DeviceDeregisterRequest(DemoHub module, String deviceId) {
        super(module);

        this.deviceId = deviceId;
    }

    @Override
    public void execute() {

        schedule2(() -> {

            try {
                client.removeDevice(deviceId);

                succeed(null);
            }
            catch (DemoHub.DeviceNotFoundException e) {
                fail(20);
            }
        });
    }
}
