/*
 * Builds the setUserEmail message, typed to User.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.User;

/**
 * The request behind {@code HubConnection.setUserEmail}.
 */
public class SetUserEmailRequest extends ChannelMessage<User> {

    public SetUserEmailRequest(String pin, String email) {
        // Pairs pin and email follow the call name.
        super("setUserEmail", "pin", pin, "email", email);
    }
}
