/*
 * Builds the getMyNotificationPreference message, typed to one NotificationPreference.
 */
package com.cyrifen.client.sdk.api.notification;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.notification.NotificationPreference;

/**
 * The request behind {@code HubConnection.getMyNotificationPreference}.
 */
public class GetMyNotificationPreferenceRequest extends ChannelMessage<NotificationPreference> {

    public GetMyNotificationPreferenceRequest(String pin, String phoneId, int type) {
        // The int type is the one pair added over the list request, after pin and phoneId.
        super("getMyNotificationPreference", "pin", pin, "phoneId", phoneId, "type", type);
    }
}
