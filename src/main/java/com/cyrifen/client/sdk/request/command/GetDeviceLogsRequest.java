package com.cyrifen.client.sdk.request.command;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.model.log.LogEntry;
import com.cyrifen.client.sdk.request.BaseRequest;

import java.util.List;

/**
 * Reads the log entries of one device. Reports 20 for an unknown id.
 */
public class GetDeviceLogsRequest extends BaseRequest<List<LogEntry>> {

    private final String deviceId;

    public GetDeviceLogsRequest(DemoHub module, String deviceId) {
        super(module);

        this.deviceId = deviceId;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {

            try {
                // The device is looked up only so that an unknown id fails with 20.
                client.getDevice(deviceId);

                succeed(client.getLogsForDevice(deviceId));
            }
            catch (DemoHub.DeviceNotFoundException e) {
                fail(20);
            }
        });
    }
}
