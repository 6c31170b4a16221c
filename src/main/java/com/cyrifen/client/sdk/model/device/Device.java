package com.cyrifen.client.sdk.model.device;

/**
 * A device paired with the hub, with the fields every kind of device shares.
 */
public class Device {
    public String deviceId;
    public long deviceStateTick;
    public int deviceType;
    public int hashCode;
    public String name;
}
