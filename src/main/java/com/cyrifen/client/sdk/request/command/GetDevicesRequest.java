package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.request.BaseRequest;

import java.util.List;

/**
 * Reads every device of the hub, in the hub's own order.
 */
public class GetDevicesRequest extends BaseRequest<List<Device>> {

    public GetDevicesRequest(DemoHub module) {
        super(module);
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> succeed(client.getDeviceInfos()));
    }
}
