package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.device.DemoCameraDevice;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.request.BaseRequest;

/**
 * Sets recording on an access device from both flags. The listener gets reportProgress(1, null) first,
 * then either success or a final error.
 */
public class SetCameraSDRecordingSettingsRequest extends BaseRequest<Device> {

    private final String deviceId;
    private final boolean audioRecording;
    private final boolean motionRecording;


    public SetCameraSDRecordingSettingsRequest(DemoHub module, String deviceId, boolean audioRecording, boolean motionRecording) {
        super(module);
        this.deviceId = deviceId;
        this.audioRecording = audioRecording;
        this.motionRecording = motionRecording;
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

                d.setRecordingEnabled(audioRecording, motionRecording);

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
