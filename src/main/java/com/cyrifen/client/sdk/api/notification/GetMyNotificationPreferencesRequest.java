/*
 * Builds the getMyNotificationPreferences message, typed to a list of NotificationPreference.
 */
package com.cyrifen.client.sdk.api.notification;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.notification.NotificationPreference;

import java.util.List;

/**
 * The request behind {@code HubConnection.getMyNotificationPreferences}.
 */
public class GetMyNotificationPreferencesRequest extends ChannelMessage<List<NotificationPreference>> {

    public GetMyNotificationPreferencesRequest(String pin, String phoneId) {
        // Same pairs as the single-preference request, minus type: pin and phoneId.
        super("getMyNotificationPreferences", "pin", pin, "phoneId", phoneId);
    }
}
