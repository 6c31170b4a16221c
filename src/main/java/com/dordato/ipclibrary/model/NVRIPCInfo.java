/*
 * Plain serializable holder for a channel camera's address, software versions, name, online flag
 * and battery, power, wireless and temperature readings, with no behaviour.
 */
package com.dordato.ipclibrary.model;

import java.io.Serializable;

/**
 * A camera on one of an NVR's channels.
 */
public class NVRIPCInfo implements Serializable {
    public int channel;
    public String ip;
    public String appVer;
    public String sysVer;
    public String macAddr;
    public String devName;
    public int isOnline;
    public int batteryLevel;
    public int powerStatus;
    public int protocol;
    public int temperature;
    public int workState;
    public int wifiLevel;
}
