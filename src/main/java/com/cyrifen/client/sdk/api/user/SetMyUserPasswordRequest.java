/*
 * Builds the setMyUserPassword message, typed to User.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.User;

/**
 * The request behind {@code HubConnection.setMyUserPassword}.
 */
public class SetMyUserPasswordRequest extends ChannelMessage<User> {

    public SetMyUserPasswordRequest(String pin, String oldPassword, String newPassword) {
        // Pairs pin, oldPassword and newPassword follow the call name, old before new.
        super("setMyUserPassword", "pin", pin, "oldPassword", oldPassword, "newPassword", newPassword);
    }
}
