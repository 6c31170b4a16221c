package com.cyrifen.client.sdk.packet;

/**
 * The result of a login: the session token, and for a login that is not remembered the seconds
 * it stays valid.
 */
public class LoginResponse {
    public String key;
    public long expiresIn;
}
