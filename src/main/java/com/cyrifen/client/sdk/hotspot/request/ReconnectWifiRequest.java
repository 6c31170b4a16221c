package com.cyrifen.client.sdk.hotspot.request;

/**
 * Tells the hub to rejoin a network it has saved, so no password is sent.
 */
public class ReconnectWifiRequest extends ConnectWifiRequest
{
    public ReconnectWifiRequest(String ssid)
    {
        super(ssid, null);
    }
}
