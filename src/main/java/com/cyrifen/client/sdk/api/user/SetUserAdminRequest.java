/*
 * Builds the setUserAdmin message, typed to User.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.User;

/**
 * The request behind {@code HubConnection.setUserAdmin}.
 */
public class SetUserAdminRequest extends ChannelMessage<User> {

    public SetUserAdminRequest(String pin, boolean admin) {
        // Pairs pin and the boolean admin flag follow the call name.
        super("setUserAdmin", "pin", pin, "admin", admin);
    }
}
