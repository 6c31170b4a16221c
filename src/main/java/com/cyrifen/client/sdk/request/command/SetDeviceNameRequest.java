/*
 * Renames a device 800 ms after execute, passing setName the names of all known devices, and maps
 * each naming exception to its own error code.
 */
package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.device.DemoDevice;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.request.BaseRequest;

import java.util.List;
import java.util.stream.Collectors;

public class SetDeviceNameRequest extends BaseRequest<Device> {

    private String deviceId;
    private String newName;

    public SetDeviceNameRequest(DemoHub module, String deviceId, String newName) {
        super(module);

        this.deviceId = deviceId;
        this.newName = newName;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {

            // 1100 stays only for NameTooShortException, whose catch is empty; too long gives
            // 1101, invalid 1102, duplicate 1103 and a missing device 20.
            int error = 1100;

            try {

                DemoDevice d = client.getDevice(deviceId);

                // Read inside the delayed task, so setName receives the names present when the
                // task runs, not those present at construction.
                List<String> existingNames = client.getDeviceInfos()
                        .stream().map(x -> x.name).collect(Collectors.toList());

                d.setName(newName, existingNames);

                succeed(d.toDevice());
                return;
            }
            catch (DemoHub.DeviceNotFoundException e) {
                error = 20;
            }
            catch (DemoDevice.NameTooLongException e) {
                error = 1101;
            }
            catch (DemoDevice.DuplicateNameException e) {
                error = 1103;
            }
            catch (DemoDevice.InvalidNameException e) {
                error = 1102;
            }
            catch (DemoDevice.NameTooShortException e) {

            }

            fail(error);
        });
    }
}
