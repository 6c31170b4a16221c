/*
 * Stand-in for the camera vendor's native SDK (JNI), which cannot be had here. See IvyIoSdkJni.
 */
package com.ivyio.sdk;

/** A device's reply text (JSON to a command, XML to a CGI call). */
public class Response {
    public String resp;
}
