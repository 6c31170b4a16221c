/*
 * Schedules one delayed task that fetches a gate device, sets the part-open mode for one preset
 * and resolves with a freshly built opener device; each caught exception picks the failure code
 * passed to fail.
 */
package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.device.DemoDevice;
import com.cyrifen.client.sdk.demo.device.DemoOpenerDevice;
import com.cyrifen.client.sdk.model.device.OpenerDevice;
import com.cyrifen.client.sdk.request.BaseRequest;

/**
 * Sets the part-open mode of one preset of a gate device. Error codes: 20 unknown id, 1401 not a
 * gate device, 1410 unknown preset, 1414 invalid mode.
 */
public class SetDevicePartOpenAliasRequest extends BaseRequest<OpenerDevice> {

    private final String deviceId;
    private final int preset;
    private final int mode;

    public SetDevicePartOpenAliasRequest(DemoHub module, String deviceId, int preset, int mode) {
        super(module);

        this.deviceId = deviceId;
        this.preset = preset;
        this.mode = mode;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {

            // 20 is kept for DeviceNotFoundException.
            int error = 20;

            try {
                DemoOpenerDevice opener = client.getGateDevice(deviceId);

                // An exception here skips buildOpenerDevice, so no payload is produced for a
                // rejected preset or mode.
                opener.setPartOpenMode(preset, mode);

                // Built after setPartOpenMode, so the returned device carries the new mode.
                succeed(opener.buildOpenerDevice());
                return;
            }
            catch (DemoDevice.InvalidCommandException e) {
                error = 1410;
            }
            catch (DemoDevice.InvalidLevelException e) {
                error = 1414;
            }
            catch (DemoHub.NotGateDeviceException e) {
                error = 1401;
            }
            catch (DemoHub.DeviceNotFoundException e) {
                // keep the default error
            }

            // Only catch blocks reach this line, with error holding the code the matching catch
            // chose, or 20 when the device was not found.
            fail(error);
        });
    }
}
