package com.cyrifen.client.sdk;

/**
 * Whether a channel to the hub is connected.
 */
public enum ConnectedState {
    NOT_CONNECTED,
    CONNECTING,
    CONNECTED
}
