package com.dordato.ipclibrary.model;

/**
 * A camera's identity and versions, as it reports them.
 */
public class DevInfo {
    public String devName;
    public String mac;
    public String uid;
    public String productName;
    public String firmwareVersion;
    public String hardwareVersion;
    public String serialNo;
    public int devType;
    public int platType;
    public int sensorType;
    public int wifiType;
    public int language;
}
