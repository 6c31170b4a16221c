package com.cyrifen.client.sdk.demo.device;

import com.cyrifen.client.sdk.model.device.CycleTest;

/**
 * The cycle test settings of a demo opener. The demo runs no cycles, so the count only goes back
 * to 0 when the test is started again.
 */
class CycleTestController {

    private boolean active;
    private int count;
    private int progressNotificationCount;
    private int waitTime;

    void setEnabled(boolean value) {
        active = value;
    }

    /**
     * Every how many cycles progress is notified.
     */
    void setProgressNotificationCount(int value) {
        progressNotificationCount = value;
    }

    /**
     * The wait in minutes between cycles.
     */
    void setWaitTime(int value) {
        waitTime = value;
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
        cycleTest.progressNotificationCount = progressNotificationCount;
        cycleTest.waitTime = waitTime;
        return cycleTest;
    }
}
