package com.cyrifen.client.sdk;

/**
 * The state of the connection to a hub over the hub's own Wi-Fi hotspot.
 */
public enum HotspotConnectionState {
    NOT_CONNECTED,
    CONNECTING,
    AUTHENTICATING,
    CONNECTED,
    CHANGING_NETWORKS
}
