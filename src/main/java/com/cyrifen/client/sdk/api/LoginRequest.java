package com.cyrifen.client.sdk.api;

import com.cyrifen.client.sdk.packet.LoginResponse;

/**
 * Logs the phone in with the user's password and the entry's login key. The answer carries the
 * session token; a temporary login also gets its lifetime. Sent before a token exists, so the
 * answer has no mac to check.
 */
public class LoginRequest extends ChannelMessage<LoginResponse> {

    public LoginRequest(String password, String loginKey, boolean temporary) {
        super("login", "password", password, "loginKey", loginKey, "temporary", temporary);
    }

    @Override
    public boolean requiresMac() {
        return false;
    }
}
