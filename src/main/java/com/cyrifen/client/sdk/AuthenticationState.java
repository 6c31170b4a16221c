package com.cyrifen.client.sdk;

/**
 * Whether the phone is logged in to the hub.
 */
public enum AuthenticationState {
    NOT_AUTHENTICATED,
    AUTHENTICATING,
    AUTHENTICATED
}
