/*
 * Builds the createNotificationPreference message, typed to NotificationPreference, from a phone,
 * a type and its time settings.
 */
package com.cyrifen.client.sdk.api.notification;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.notification.NotificationPreference;

import java.time.Duration;
import java.time.LocalTime;
import java.util.List;

/**
 * The request behind {@code HubConnection.createNotificationPreference}.
 */
public class CreateNotificationPreferenceRequest extends ChannelMessage<NotificationPreference> {

    public CreateNotificationPreferenceRequest(String pin, String phoneId, int type, String who, Duration minInterval, LocalTime timeStart, LocalTime timeEnd, List<Boolean> mask) {
        // Eight pairs follow the call name: pin, phoneId, type, who, minInterval, timeStart,
        // timeEnd and mask; the Duration, LocalTime and List values are passed as given.
        super("createNotificationPreference", "pin", pin, "phoneId", phoneId, "type", type, "who", who, "minInterval", minInterval, "timeStart", timeStart, "timeEnd", timeEnd, "mask", mask);
    }
}
