package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.device.DemoDevice;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.request.BaseRequest;

/**
 * Sends a command to a device and returns the device as it was when the command was scheduled.
 * Reports 20 for an unknown id and 1410 for an invalid command.
 */
public class SendDeviceCommandRequest extends BaseRequest<Device> {

    private final String deviceId;
    private final int command;

    public SendDeviceCommandRequest(DemoHub module, String deviceId, int command) {
        super(module);

        this.deviceId = deviceId;
        this.command = command;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {

            // 20 is kept for DeviceNotFoundException.
            int error = 20;

            try {
                succeed(client.controlDevice(deviceId, command));
                return;
            }
            catch (DemoDevice.InvalidCommandException e) {
                error = 1410;
            }
            catch (DemoHub.DeviceNotFoundException e) {
                // keep the default error
            }

            fail(error);
        });
    }
}
