/*
 * Plain data holder for the hub's details, with no methods; currentTime is an absolute Instant and
 * timeZone is a separate java.util.TimeZone.
 */
package com.cyrifen.client.sdk.model.hub;

import java.time.Instant;
import java.util.TimeZone;

/**
 * The hub's name, identity, firmware, network and time zone.
 */
public class HubInfo {
    public String currentNetwork;
    public Instant currentTime;
    public String hardwareVersion;
    public String hotspotSSID;
    public String hubId;
    public String ipAddress;
    public String macAddress;
    public String name;
    public String savedWifiNetwork;
    public String serialNumber;
    public TimeZone timeZone;
    public String version;
    /**
     * The signal is held as text, not as a number.
     */
    public String wifiSignal;
}
