/*
 * Sends setDeviceCycleTestProgressNotification with deviceId and the int email, which goes out as
 * a JSON number rather than text; the answer's result is parsed as a CycleTest.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.CycleTest;

/**
 * The request behind {@code HubConnection.setDeviceCycleTestProgressNotification}.
 */
public class SetDeviceCycleTestProgressNotificationRequest extends ChannelMessage<CycleTest> {

    public SetDeviceCycleTestProgressNotificationRequest(String deviceId, int email) {
        super("setDeviceCycleTestProgressNotification", "deviceId", deviceId, "email", email);
    }
}
