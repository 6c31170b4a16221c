/*
 * Applies a DeviceAdvancedAccess to a gate device 800 ms after execute and returns an OpenerDevice
 * built afterwards, or fails with 20 or 1401.
 */
package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.device.DemoOpenerDevice;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedAccess;
import com.cyrifen.client.sdk.model.device.OpenerDevice;
import com.cyrifen.client.sdk.request.BaseRequest;

public class SetDeviceAdvancedAccessRequest extends BaseRequest<OpenerDevice> {

    private String deviceId;
    private DeviceAdvancedAccess access;

    public SetDeviceAdvancedAccessRequest(DemoHub module, String deviceId, DeviceAdvancedAccess access) {
        super(module);

        this.deviceId = deviceId;
        this.access = access;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {

            // Defaults to 20, the missing-device code, so that catch needs no body; a non-gate
            // device sets 1401, the reverse of the cycle test requests' default.
            int error = 20;

            try {
                DemoOpenerDevice opener = client.getGateDevice(deviceId);

                opener.setAdvancedAccess(access);

                // Built after setAdvancedAccess, so the listener sees the updated access.
                succeed(opener.buildOpenerDevice());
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
