/*
 * Stand-in for the camera vendor's native SDK (JNI), which cannot be had here. See IvyIoSdkJni.
 */
package com.ivyio.sdk;

/** One audio or video frame; a video frame is decoded ARGB_8888 pixels, width by height. */
public class FrameData {
    public byte[] data;
    public int dataLen;
    public int width;
    public int height;
}
