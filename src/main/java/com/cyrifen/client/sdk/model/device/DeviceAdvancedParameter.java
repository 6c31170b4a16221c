package com.cyrifen.client.sdk.model.device;

/**
 * One advanced setting of an opener: its code and value.
 */
public class DeviceAdvancedParameter {
    public byte code;
    public int value;
}
