/*
 * Schedules one delayed task that looks up a gate device by id, hands it the notification count
 * and resolves with that device's cycle test; a failed lookup fails the request with the code its
 * exception selects.
 */
package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.device.DemoOpenerDevice;
import com.cyrifen.client.sdk.model.device.CycleTest;
import com.cyrifen.client.sdk.request.BaseRequest;

/**
 * Passes count to setCycleTestProgressNotificationCount unchanged. Reports 20 for an unknown id,
 * 1401 for a non-gate device.
 */
public class SetDeviceCycleTestProgressNotificationRequest extends BaseRequest<CycleTest> {

    private final String deviceId;
    private final int count;

    public SetDeviceCycleTestProgressNotificationRequest(DemoHub module, String deviceId, int count) {
        super(module);

        this.deviceId = deviceId;
        this.count = count;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {

            // Stays 1401 for NotGateDeviceException.
            int error = 1401;

            try {

                // If this lookup throws, the count is never applied, so a failed request leaves
                // the device untouched.
                DemoOpenerDevice opener = client.getGateDevice(deviceId);

                opener.setCycleTestProgressNotificationCount(count);

                // Returns the cycle test state after the change.
                succeed(opener.getCycleTest());
                // Without this return the code would fall through to fail and end a request that
                // already succeeded.
                return;
            }
            catch (DemoHub.DeviceNotFoundException e) {
                error = 20;
            }
            catch (DemoHub.NotGateDeviceException e) {}

            fail(error);
        });
    }
}
