package com.cyrifen.client.sdk.model.hub;

/**
 * A Wi-Fi network the hub can see.
 */
public class WifiNetwork {
    public String ssid;
}
