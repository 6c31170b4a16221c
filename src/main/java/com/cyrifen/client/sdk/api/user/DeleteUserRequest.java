/*
 * Builds the deleteUser message, typed to a list of User.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.User;

import java.util.List;

/**
 * The request behind {@code HubConnection.deleteUser}.
 */
public class DeleteUserRequest extends ChannelMessage<List<User>> {

    public DeleteUserRequest(String pin) {
        // One pair, pin, follows the call name.
        super("deleteUser", "pin", pin);
    }
}
