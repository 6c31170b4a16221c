/*
 * Sends resetDeviceCycleTest with the deviceId and takes the CycleTest parsed from the answer's
 * result as the request's success value.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.CycleTest;

/**
 * The request behind {@code HubConnection.resetDeviceCycleTest}.
 */
public class ResetDeviceCycleTestRequest extends ChannelMessage<CycleTest> {

    public ResetDeviceCycleTestRequest(String deviceId) {
        super("resetDeviceCycleTest", "deviceId", deviceId);
    }
}
