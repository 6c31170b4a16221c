/*
 * Stand-in for the camera vendor's native SDK (JNI), which cannot be had here. See IvyIoSdkJni.
 */
package com.ivyio.sdk;

/** An int the SDK reads and writes back. */
public class IvyIoInteger {
    public int value;

    public IvyIoInteger(int value) {
        this.value = value;
    }
}
