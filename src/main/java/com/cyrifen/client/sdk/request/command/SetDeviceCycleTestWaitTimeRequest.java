/*
 * Schedules one delayed task that fetches a gate device, applies the wait time and resolves with
 * the updated cycle test, or fails with 20 or 1401 depending on which lookup exception is caught.
 */
package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.device.DemoOpenerDevice;
import com.cyrifen.client.sdk.model.device.CycleTest;
import com.cyrifen.client.sdk.request.BaseRequest;

/**
 * Passes duration to setCycleTestWaitTime unchanged. Reports 20 for an unknown id, 1401 for a
 * non-gate device.
 */
public class SetDeviceCycleTestWaitTimeRequest extends BaseRequest<CycleTest> {

    private final String deviceId;
    private final int duration;

    public SetDeviceCycleTestWaitTimeRequest(DemoHub module, String deviceId, int duration) {
        super(module);

        this.deviceId = deviceId;
        this.duration = duration;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {

            // Stays 1401 for NotGateDeviceException.
            int error = 1401;

            try {
                DemoOpenerDevice opener = client.getGateDevice(deviceId);

                // Runs only after getGateDevice has returned, so an unknown or non-gate id never
                // reaches the wait time setter.
                opener.setCycleTestWaitTime(duration);

                // Returns the cycle test state after the change.
                succeed(opener.getCycleTest());
                return;
            }
            catch (DemoHub.DeviceNotFoundException e) {
                error = 20;
            }
            catch (DemoHub.NotGateDeviceException e) {}

            // Reached only from a catch block, since the success path returns first.
            fail(error);
        });
    }
}
