/*
 * Runs one DemoHub lookup inside the delayed task and hands the result to succeed;
 * DeviceRefreshRequest extends this class and calls this execute.
 */
package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.request.BaseRequest;

/**
 * Reads one device. Reports 20 for an unknown id.
 */
public class GetDeviceRequest extends BaseRequest<Device> {

    private final String deviceId;

    public GetDeviceRequest(DemoHub module, String deviceId) {
        super(module);

        this.deviceId = deviceId;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {

            try {
                // The device is read when the delayed task runs, so it reflects changes made after
                // execute.
                succeed(client.getDeviceInfo(deviceId));
            }
            catch (DemoHub.DeviceNotFoundException e) {
                fail(20);
            }
        });
    }
}
