package com.dordato.ipclibrary.model;

/**
 * The Wi-Fi network a camera uses: its name, MAC, encryption, and signal quality.
 */
public class DevWiFiDetail {
    public String ssid;
    public String mac;
    public int encryption;
    public int quality;
    public int encryType;
}
