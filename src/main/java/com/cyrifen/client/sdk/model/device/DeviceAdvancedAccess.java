package com.cyrifen.client.sdk.model.device;

import java.time.LocalTime;
import java.util.List;

/**
 * The days and daily hours in which an opener may be used.
 */
public class DeviceAdvancedAccess {
    public boolean enabled;
    public List<Boolean> daysOfWeek;
    public LocalTime dailyStartTime;
    public LocalTime dailyEndTime;
}
