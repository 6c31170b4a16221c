package com.dordato.ipclibrary.model;

/**
 * An NVR channel's motion detection: switches, intervals, sensitivity, the weekly schedule and
 * the detection area.
 */
public class NVRMotionDetect {
    public int channel;
    public int enable;
    public int linkage;
    public int snapInterval;
    public int triggerInterval;
    public int moveAlarmEnable;
    public int pirAlarmEnable;
    public int sensitivity;
    public long[] schedule;
    public int[] area;
}
