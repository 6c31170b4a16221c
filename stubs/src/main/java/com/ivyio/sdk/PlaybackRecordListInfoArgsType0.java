/*
 * Stand-in for the camera vendor's native SDK (JNI), which cannot be had here. See IvyIoSdkJni.
 */
package com.ivyio.sdk;

/** One record of an NVR-style list: its channel, type, and start and end in seconds. */
public class PlaybackRecordListInfoArgsType0 {
    public int channel;
    public int recordType;
    public long sTime;
    public long eTime;
}
