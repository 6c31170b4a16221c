/*
 * Stand-in for the camera vendor's native SDK (JNI), which cannot be had here. See IvyIoSdkJni.
 */
package com.ivyio.sdk;

/** One page of records: curCnt records in list, of totalCnt in the asked range. */
public class PlaybackRecordListArgsType0 {
    public int totalCnt;
    public int curCnt;
    public PlaybackRecordListInfoArgsType0[] list;
}
