/*
 * Starts a cycle test on a gate device 800 ms after execute and reports the resulting cycle test,
 * failing with 20 for a missing device or 1401 for a device that is not a gate.
 */
package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.device.DemoOpenerDevice;
import com.cyrifen.client.sdk.model.device.CycleTest;
import com.cyrifen.client.sdk.request.BaseRequest;

public class ResetDeviceCycleTestRequest extends BaseRequest<CycleTest> {

    private String deviceId;

    public ResetDeviceCycleTestRequest(DemoHub module, String deviceId) {
        super(module);

        this.deviceId = deviceId;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {

            int error = 1401;

            try {
                DemoOpenerDevice opener = client.getGateDevice(deviceId);

                // Runs before getCycleTest, so succeed receives the state read after the start.
                opener.startCycleTest();

                succeed(opener.getCycleTest());
                return;
            }
            catch (DemoHub.DeviceNotFoundException e) {
                error = 20;
            }
            catch (DemoHub.NotGateDeviceException e) {}

            // Any other exception thrown in this task reaches the base wrapper, which fails with
            // 1.
            fail(error);
        });
    }
}
