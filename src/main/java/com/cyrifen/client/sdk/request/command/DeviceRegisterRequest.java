package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.model.device.OpenerDevice;
import com.cyrifen.client.sdk.request.BaseRequest;

/**
 * Registers a gate device by its code. Reports progress 1 first, as the hub does, then the
 * result: 1200 for a code the hub does not know or a device that is already registered.
 */
public class DeviceRegisterRequest extends BaseRequest<OpenerDevice> {

    private final String code;

    public DeviceRegisterRequest(DemoHub module, String code) {
        super(module);

        this.code = code;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {

            reportProgress(1, null);
            try {
                succeed(client.addGateDevice(code).buildOpenerDevice());
            }
            catch (DemoHub.IntegrationCreationException e) {
                fail(1200);
            }
        });
    }
}
