/*
 * Stand-in for the camera vendor's native SDK (JNI), which cannot be had here. See IvyIoSdkJni.
 */
package com.ivyio.sdk;

/** The pages of an NVR-style record list, one per channel asked for. */
public class PlaybackRecordListArgsArrayType0 {
    public PlaybackRecordListArgsType0[] list;
}
