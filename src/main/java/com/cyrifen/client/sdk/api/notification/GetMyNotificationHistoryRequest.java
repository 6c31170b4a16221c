/*
 * Builds the getMyNotificationHistory message, typed to a list of NotificationLog.
 */
package com.cyrifen.client.sdk.api.notification;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.notification.NotificationLog;

import java.util.List;

/**
 * The request behind {@code HubConnection.getMyNotificationHistory}.
 */
public class GetMyNotificationHistoryRequest extends ChannelMessage<List<NotificationLog>> {

    public GetMyNotificationHistoryRequest(String pin, String phoneId) {
        // Carries pin and phoneId pairs after the call name.
        super("getMyNotificationHistory", "pin", pin, "phoneId", phoneId);
    }
}
