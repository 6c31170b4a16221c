/*
 * Builds the deleteNotificationPreferencesAll message, typed to Void.
 */
package com.cyrifen.client.sdk.api.notification;

import com.cyrifen.client.sdk.api.ChannelMessage;

/**
 * The request behind {@code HubConnection.deleteNotificationPreferencesAll}.
 */
public class DeleteNotificationPreferencesAllRequest extends ChannelMessage<Void> {

    public DeleteNotificationPreferencesAllRequest(String pin, String phoneId) {
        // Unlike the single delete, no type pair is sent, so only pin and phoneId follow.
        super("deleteNotificationPreferencesAll", "pin", pin, "phoneId", phoneId);
    }
}
