/*
 * Sends setDeviceCycleTestActive with deviceId and the active flag as a JSON boolean; for either
 * value the answer's result is parsed as a CycleTest.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.CycleTest;

/**
 * The request behind {@code HubConnection.setDeviceCycleTestActive}.
 */
public class SetDeviceCycleTestActiveRequest extends ChannelMessage<CycleTest> {

    public SetDeviceCycleTestActiveRequest(String deviceId, boolean active) {
        super("setDeviceCycleTestActive", "deviceId", deviceId, "active", active);
    }
}
