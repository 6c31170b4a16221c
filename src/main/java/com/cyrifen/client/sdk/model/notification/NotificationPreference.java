package com.cyrifen.client.sdk.model.notification;

import java.time.Duration;
import java.time.LocalTime;
import java.util.List;

/**
 * A notification the phone asked for, with the window in which it applies.
 */
public class NotificationPreference {
    public int notificationId;
    public int notificationType;
    public String phoneId;
    public String deviceId;
    public List<Boolean> daysOfWeek;
    public Duration duration;
    public LocalTime startTimeOfDay;
    public LocalTime endTimeOfDay;
}
