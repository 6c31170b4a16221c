/*
 * Builds the startNotificationTest message, typed to String.
 */
package com.cyrifen.client.sdk.api.notification;

import com.cyrifen.client.sdk.api.ChannelMessage;

/**
 * The request behind {@code HubConnection.startNotificationTest}.
 */
public class StartNotificationTestRequest extends ChannelMessage<String> {

    public StartNotificationTestRequest(String pin, String phoneId) {
        // Carries pin and phoneId pairs after the call name.
        super("startNotificationTest", "pin", pin, "phoneId", phoneId);
    }
}
