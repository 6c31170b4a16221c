/*
 * Stand-in for the camera vendor's native SDK (JNI), which cannot be had here. See IvyIoSdkJni.
 */
package com.ivyio.sdk;

/** One event from a handle's queue: its id and its data (JSON text). */
public class Event {
    public int id;
    public String data;
}
