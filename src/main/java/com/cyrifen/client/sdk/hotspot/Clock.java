package com.cyrifen.client.sdk.hotspot;

import android.os.SystemClock;

/**
 * Monotonic milliseconds for timeouts and round trips, unaffected by changes to the wall clock.
 */
public class Clock {

    private Clock() {
    }

    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    public static long elapsedSince(long startTime) {
        return now() - startTime;
    }

    /**
     * True once now() has reached the given time.
     */
    public static boolean isPast(long time) {
        return now() >= time;
    }
}
