package com.cyrifen.client.sdk.demo.notification;

import com.cyrifen.client.sdk.model.notification.NotificationPreference;

import java.time.Duration;
import java.time.LocalTime;
import java.util.List;

/**
 * A notification preference of one user's phone for one device: which notification, and the days,
 * times and duration it applies to. Null days or times mean no restriction.
 */
public class DemoSchedule {

    private final int scheduleId;
    private final int notificationType;
    private final String deviceId;
    private final String phoneId;
    private final String userId;
    private List<Boolean> days;
    private Duration duration;
    private LocalTime startTime;
    private LocalTime endTime;

    /**
     * A preference that applies on every day at any time.
     */
    public DemoSchedule(String deviceId, Duration duration, int scheduleId, int notificationType, String phoneId, String userId) {
        this(null, deviceId, duration, null, scheduleId, notificationType, phoneId, null, userId);
    }

    public DemoSchedule(List<Boolean> days, String deviceId, Duration duration, LocalTime startTime, int scheduleId,
                        int notificationType, String phoneId, LocalTime endTime, String userId) {
        this.days = days;
        this.deviceId = deviceId;
        this.duration = duration;
        this.startTime = startTime;
        this.scheduleId = scheduleId;
        this.notificationType = notificationType;
        this.phoneId = phoneId;
        this.endTime = endTime;
        this.userId = userId;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setDays(List<Boolean> days) {
        this.days = days;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public void setStartTime(LocalTime startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(LocalTime endTime) {
        this.endTime = endTime;
    }

    /**
     * Builds a new model each call. The schedule id is the notification id.
     */
    public NotificationPreference toPreference() {
        NotificationPreference preference = new NotificationPreference();
        preference.notificationId = scheduleId;
        preference.notificationType = notificationType;
        preference.deviceId = deviceId;
        preference.phoneId = phoneId;
        preference.daysOfWeek = days;
        preference.duration = duration;
        preference.startTimeOfDay = startTime;
        preference.endTimeOfDay = endTime;
        return preference;
    }
}
