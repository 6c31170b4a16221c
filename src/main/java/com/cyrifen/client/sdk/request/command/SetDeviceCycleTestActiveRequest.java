/*
 * Turns a gate device's cycle test on or off 800 ms after execute and hands the resulting cycle
 * test to the listener.
 */
package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.device.DemoOpenerDevice;
import com.cyrifen.client.sdk.model.device.CycleTest;
import com.cyrifen.client.sdk.request.BaseRequest;

public class SetDeviceCycleTestActiveRequest extends BaseRequest<CycleTest> {

    private final String deviceId;
    private final boolean enabled;

    public SetDeviceCycleTestActiveRequest(DemoHub module, String deviceId, boolean enabled) {
        super(module);

        this.deviceId = deviceId;
        this.enabled = enabled;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {

            // Kept at 1401 when the device is not a gate; a missing device sets 20, and any other
            // exception thrown in this task reaches the base wrapper and fails with 1.
            int error = 1401;

            try {
                DemoOpenerDevice opener = client.getGateDevice(deviceId);

                opener.setCycleTestEnabled(enabled);

                succeed(opener.getCycleTest());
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
