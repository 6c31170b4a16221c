/*
 * Builds the getMyNotificationsSupported message, typed to NotificationsSupported.
 */
package com.cyrifen.client.sdk.api.notification;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.notification.NotificationsSupported;

/**
 * The request behind {@code HubConnection.getMyNotificationsSupported}.
 */
public class GetMyNotificationsSupportedRequest extends ChannelMessage<NotificationsSupported> {

    public GetMyNotificationsSupportedRequest(String pin, String phoneId) {
        // Carries pin and phoneId pairs after the call name.
        super("getMyNotificationsSupported", "pin", pin, "phoneId", phoneId);
    }
}
