/*
 * Sends getDeviceCycleTest with the deviceId and parses the answer's result as a CycleTest through
 * the shared GsonProvider instance.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.CycleTest;

/**
 * The request behind {@code HubConnection.getDeviceCycleTest}.
 */
public class GetDeviceCycleTestRequest extends ChannelMessage<CycleTest> {

    public GetDeviceCycleTestRequest(String deviceId) {
        super("getDeviceCycleTest", "deviceId", deviceId);
    }
}
