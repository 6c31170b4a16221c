package com.cyrifen.client.sdk.model.hub;

import java.time.Instant;

/**
 * One sample of the hub's Wi-Fi signal strength.
 */
public class WifiDiagnostic {
    public Instant time;
    public int signalStrength;
    public int mode;
}
