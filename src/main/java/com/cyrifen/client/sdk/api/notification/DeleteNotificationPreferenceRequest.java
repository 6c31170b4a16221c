/*
 * Builds the deleteNotificationPreference message, typed to Void.
 */
package com.cyrifen.client.sdk.api.notification;

import com.cyrifen.client.sdk.api.ChannelMessage;

/**
 * The request behind {@code HubConnection.deleteNotificationPreference}.
 */
public class DeleteNotificationPreferenceRequest extends ChannelMessage<Void> {

    public DeleteNotificationPreferenceRequest(String pin, String phoneId, int type) {
        // The preference is named by three pairs: pin, phoneId and the int type.
        super("deleteNotificationPreference", "pin", pin, "phoneId", phoneId, "type", type);
    }
}
