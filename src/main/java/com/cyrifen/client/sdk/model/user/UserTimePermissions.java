package com.cyrifen.client.sdk.model.user;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;

/**
 * When a user may use the hub: daily hours, days, a date range and a one-time limit.
 */
public class UserTimePermissions {
    public LocalTime dailyStartTime;
    public LocalTime dailyEndTime;
    public List<Boolean> daysOfWeek;
    public Integer oneTimeLimit;
    public LocalDateTime startDateTime;
    public LocalDateTime endDateTime;
    public LocalDateTime oneTimeLimitExpiration;
}
