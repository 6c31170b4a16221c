/*
 * Reads the cycle test of a gate device 800 ms after execute and hands it to succeed, or hands an
 * error code to fail.
 */
package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.model.device.CycleTest;
import com.cyrifen.client.sdk.request.BaseRequest;

public class GetDeviceCycleTestRequest extends BaseRequest<CycleTest> {

    private String deviceId;

    public GetDeviceCycleTestRequest(DemoHub module, String deviceId) {
        super(module);

        this.deviceId = deviceId;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {

            // A NotGateDeviceException leaves 1401 in place, because its catch block is empty;
            // only a missing device switches the code to 20.
            int error = 1401;

            try {

                CycleTest cycleTest = client.getGateDevice(deviceId).getCycleTest();

                succeed(cycleTest);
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
