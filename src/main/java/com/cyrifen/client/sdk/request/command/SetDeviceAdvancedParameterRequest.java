package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.device.DemoDevice;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedParameter;
import com.cyrifen.client.sdk.request.BaseRequest;

/**
 * Sets an advanced parameter of a gate device and returns the stored parameter. Error codes: 20
 * unknown id, 1401 not a gate device, 22 unsupported parameter, 1412 rejected value.
 */
public class SetDeviceAdvancedParameterRequest extends BaseRequest<DeviceAdvancedParameter> {

    private final String deviceId;
    private final DeviceAdvancedParameter parameter;

    public SetDeviceAdvancedParameterRequest(DemoHub module, String deviceId, DeviceAdvancedParameter parameter) {
        super(module);

        this.deviceId = deviceId;
        this.parameter = parameter;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {

            // 20 is kept for DeviceNotFoundException.
            int error = 20;

            try {
                succeed(client.getGateDevice(deviceId).setAdvancedParameter(parameter));
                return;
            }
            catch (DemoDevice.UnsupportedParameterException e) {
                error = 22;
            }
            catch (DemoDevice.RejectedParameterException e) {
                error = 1412;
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
