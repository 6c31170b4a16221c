/*
 * Public fields only, with no methods, so nothing checks their values.
 */
package com.dordato.ipclibrary.model;

/**
 * An NVR's hard disk.
 */
public class DiskInfo {
    public String name;
    public int busId;
    public int index;
    public int busType;
    public int state;
    public int busy;
}
