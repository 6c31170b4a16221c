/*
 * Builds the resetUserPassword message, typed to User.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.User;

/**
 * The request behind {@code HubConnection.resetUserPassword}.
 */
public class ResetUserPasswordRequest extends ChannelMessage<User> {

    public ResetUserPasswordRequest(String pin) {
        // One pair, pin, follows the call name.
        super("resetUserPassword", "pin", pin);
    }
}
