package com.dordato.ipclibrary.model;

/**
 * A camera's SD card: whether there is one, and its total and free space.
 */
public class DevSDInfo {
    public boolean isExist;
    public long totalSpace;
    public long freeSpace;
}
