package com.cyrifen.client.sdk.demo.device;

import com.cyrifen.client.sdk.model.device.CycleTest;

/**
 * The cycle test settings of a demo opener. The demo runs no cycles, so the count only goes back
 * to 0 when the test is started again.
 */
class CycleTestController {

    private boolean active;
    private int count;
    private int period;
    private int repeat;

    void setEnabled(boolean value) {
        active = value;
    }

    /**
     * Every how many cycles progress is notified.
     */
    void setPeriod(int value) {
        period = value;
    }

    /**
     * The wait in minutes between cycles.
     */
    void setRepeat(int value) {
        repeat = value;
    }

    /**
     * Starts the count again from 0.
     */
    void start() {
        count = 0;
    }

    /**
     * Returns a new snapshot on every call.
     */
    CycleTest getCycleTest() {
        CycleTest cycleTest = new CycleTest();
        cycleTest.active = active;
        cycleTest.count = count;
        cycleTest.progressNotificationCount = period;
        cycleTest.waitTime = repeat;
        return cycleTest;
    }
}
