package com.cyrifen.client.sdk;

/**
 * The brand the app is sold under; sent to the hub with the phone's push configuration.
 */
public enum Brand {
    NONE,
    ATA_AUS,
    ATA_USA,
    BND_AUS,
    DOMINATOR_NZ,
    GARADOR_NZ;

    public int toInt() {
        return ordinal();
    }
}
