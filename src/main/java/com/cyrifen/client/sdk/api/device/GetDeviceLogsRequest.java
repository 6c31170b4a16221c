/*
 * Sends getDeviceLogs with the deviceId and reads the answer's result, a JSON array, element by
 * element into a list of LogEntry.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.log.LogEntry;

import java.util.List;

/**
 * The request behind {@code HubConnection.getDeviceLogs}.
 */
public class GetDeviceLogsRequest extends ChannelMessage<List<LogEntry>> {

    public GetDeviceLogsRequest(String deviceId) {
        super("getDeviceLogs", "deviceId", deviceId);
    }
}
