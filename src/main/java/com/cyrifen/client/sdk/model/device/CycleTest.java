package com.cyrifen.client.sdk.model.device;

/**
 * An opener's cycle test: whether it runs, the cycles done since its reset, every how many cycles
 * progress is notified, and the wait in minutes between cycles.
 */
public class CycleTest {
    public boolean active;
    public int count;
    public int progressNotificationCount;
    public int waitTime;
}
