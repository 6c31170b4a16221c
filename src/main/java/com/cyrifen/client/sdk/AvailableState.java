package com.cyrifen.client.sdk;

/**
 * Whether the hub can be reached over a channel.
 */
public enum AvailableState {
    NOT_AVAILABLE,
    DISCOVERING,
    LEGACY_FIRMWARE_ONLY,
    AVAILABLE
}
