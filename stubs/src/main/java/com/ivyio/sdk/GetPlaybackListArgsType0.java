/*
 * Stand-in for the camera vendor's native SDK (JNI), which cannot be had here. See IvyIoSdkJni.
 */
package com.ivyio.sdk;

/** Asks for one page of an NVR-style record list: cnt records from startNo, times in seconds. */
public class GetPlaybackListArgsType0 {
    public int startNo;
    public long sTime;
    public long eTime;
    public int cnt;
    public int type;
}
