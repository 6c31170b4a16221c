/*
 * Replaces a gate device's paired camera list with the given names 800 ms after execute and
 * returns the updated device through toDevice.
 */
package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.device.DemoOpenerDevice;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.request.BaseRequest;

import java.util.List;

public class SetDevicePairedCamerasRequest extends BaseRequest<Device> {

    private String deviceId;
    private List<String> names;

    public SetDevicePairedCamerasRequest(DemoHub module, String deviceId, List<String> names) {
        super(module);

        this.deviceId = deviceId;
        // Only the reference is stored and it is read when the task runs, so changes the caller
        // makes to the list in the 800 ms before then reach setPairedCameras.
        this.names = names;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {

            // A missing device keeps 20.
            int error = 20;

            try {

                DemoOpenerDevice d = client.getGateDevice(deviceId);

                d.setPairedCameras(names);

                succeed(d.toDevice());
                return;
            }
            catch (DemoHub.NotGateDeviceException e) {
                error = 1401;
            }
            catch (DemoHub.DeviceNotFoundException e) {
                // keep the default error
            }

            fail(error);
        });
    }
}
