package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.device.DemoCameraDevice;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.request.BaseRequest;

/**
 * Sets motion detection on an access device. The listener gets reportProgress(1, null) first, then
 * either success or a final error.
 */
public class SetCameraMotionDetectionSettingsRequest extends BaseRequest<Device> {

    private final String deviceId;
    private final boolean enabled;
    private final int level;

    public SetCameraMotionDetectionSettingsRequest(DemoHub module, String deviceId, boolean enabled, int level) {
        super(module);

        this.deviceId = deviceId;
        this.enabled = enabled;
        this.level = level;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {

            // reportProgress leaves the request open, so the next task still decides the outcome.
            reportProgress(1, null);
        });

        scheduleAfterDelay(() -> {

            // 20 for a missing device. NotGateDeviceException switches it to 1401.
            int error = 20;

            try {

                DemoCameraDevice d = client.getCameraDevice(deviceId);

                d.setMotionDetection(enabled, level);

                succeed(d.toDevice());
                return;
            }
            catch (DemoHub.NotGateDeviceException e) {
                error = 1401;
            }
            catch (DemoHub.DeviceNotFoundException e) {

            }

            fail(error);
        });
    }
}
