/*
 * Builds the setMyNotificationPreference message, typed to NotificationPreference.
 */
package com.cyrifen.client.sdk.api.notification;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.notification.NotificationPreference;

import java.time.Duration;
import java.time.LocalTime;
import java.util.List;

/**
 * The request behind {@code HubConnection.setMyNotificationPreference}.
 */
public class SetMyNotificationPreferenceRequest extends ChannelMessage<NotificationPreference> {

    public SetMyNotificationPreferenceRequest(String pin, String phoneId, int type, Duration minInterval, LocalTime timeStart, LocalTime timeEnd, List<Boolean> mask) {
        // Same pairs as createNotificationPreference except who: pin, phoneId, type, minInterval,
        // timeStart, timeEnd and mask.
        super("setMyNotificationPreference", "pin", pin, "phoneId", phoneId, "type", type, "minInterval", minInterval, "timeStart", timeStart, "timeEnd", timeEnd, "mask", mask);
    }
}
