/*
 * Builds the createAdminUser message, typed to User.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.User;

/**
 * The request behind {@code HubConnection.createAdminUser}.
 */
public class CreateAdminUserRequest extends ChannelMessage<User> {

    public CreateAdminUserRequest(String pin) {
        // One pair, pin, follows the call name.
        super("createAdminUser", "pin", pin);
    }
}
