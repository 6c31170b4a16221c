/*
 * Builds the setUserName message, typed to User.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.User;

/**
 * The request behind {@code HubConnection.setUserName}.
 */
public class SetUserNameRequest extends ChannelMessage<User> {

    public SetUserNameRequest(String pin, String name) {
        // Pairs pin and name follow the call name.
        super("setUserName", "pin", pin, "name", name);
    }
}
