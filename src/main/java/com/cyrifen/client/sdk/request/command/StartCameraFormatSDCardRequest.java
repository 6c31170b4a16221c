package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.device.DemoCameraDevice;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.request.BaseRequest;

/**
 * Fetches an access device after 4000 ms. The listener gets reportProgress(1, null) at 800 ms first,
 * since 800 is less than 4000.
 */
public class StartCameraFormatSDCardRequest extends BaseRequest<Device> {

    private final String deviceId;

    public StartCameraFormatSDCardRequest(DemoHub module, String deviceId) {
        super(module);

        this.deviceId = deviceId;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {

            // reportProgress leaves the request open, so the delayed task still decides the outcome.
            reportProgress(1, null);
        });

        scheduleAfter(() -> {
            // 20 for a missing device. NotGateDeviceException switches it to 1401.
            int error = 20;

            try {
                DemoCameraDevice d = client.getCameraDevice(deviceId);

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
        }, 4000);
    }
}
