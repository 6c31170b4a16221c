package com.cyrifen.client.sdk.model.device;

/**
 * A camera found on the local network, and whether it is already registered.
 */
public class CameraDiscoveryInfo {
    public String cameraUid;
    public String ip;
    public String name;
    public boolean registered;
}
