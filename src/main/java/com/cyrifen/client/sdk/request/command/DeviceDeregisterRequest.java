package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;

/**
 * Removes a device from the hub. Reports progress 1 first, as the hub does, then the result: 20
 * for an unknown id.
 */
public class DeviceDeregisterRequest extends BaseRequest<Void> {

    private final String deviceId;

    public DeviceDeregisterRequest(DemoHub module, String deviceId) {
        super(module);

        this.deviceId = deviceId;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {

            reportProgress(1, null);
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
