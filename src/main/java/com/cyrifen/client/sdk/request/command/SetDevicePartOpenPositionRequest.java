/*
 * Sets a gate device's position preset to the given level 800 ms after execute and returns a
 * rebuilt OpenerDevice, mapping four exception types to separate error codes.
 */
package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.device.DemoDevice;
import com.cyrifen.client.sdk.demo.device.DemoOpenerDevice;
import com.cyrifen.client.sdk.model.device.OpenerDevice;
import com.cyrifen.client.sdk.request.BaseRequest;

public class SetDevicePartOpenPositionRequest extends BaseRequest<OpenerDevice> {

    private String deviceId;
    private int level;

    public SetDevicePartOpenPositionRequest(DemoHub module, String deviceId, int level) {
        super(module);

        this.deviceId = deviceId;
        this.level = level;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {

            // 20 stays for a missing device; an invalid command gives 1410, a generic device error
            // 1411 and a non-gate device 1401.
            int error = 20;

            try {
                DemoOpenerDevice opener = client.getGateDevice(deviceId);

                opener.setPositionPreset(level);

                succeed(opener.buildOpenerDevice());
                return;
            }
            catch (DemoDevice.InvalidCommandException e) {
                error = 1410;
            }
            catch (DemoDevice.GenericDeviceException e) {
                error = 1411;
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
