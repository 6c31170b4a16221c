/*
 * Sends setDeviceCycleTestWaitTime with deviceId and seconds as a plain JSON number, not through
 * the Duration adapter, and reads the result as a CycleTest.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.CycleTest;

/**
 * The request behind {@code HubConnection.setDeviceCycleTestWaitTime}.
 */
public class SetDeviceCycleTestWaitTimeRequest extends ChannelMessage<CycleTest> {

    public SetDeviceCycleTestWaitTimeRequest(String deviceId, int seconds) {
        super("setDeviceCycleTestWaitTime", "deviceId", deviceId, "seconds", seconds);
    }
}
