/*
 * Builds the createUser message, typed to User, from a pin and two kinds of permissions.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.User;
import com.cyrifen.client.sdk.model.user.UserDevicePermissions;
import com.cyrifen.client.sdk.model.user.UserTimePermissions;

import java.util.Map;

/**
 * The request behind {@code HubConnection.createUser}.
 */
public class CreateUserRequest extends ChannelMessage<User> {

    public CreateUserRequest(String pin, UserTimePermissions timePermissions, Map<String, UserDevicePermissions> devicePermissions) {
        // After pin come timePermissions and the devicePermissions map keyed by String, both
        // passed as given.
        super("createUser", "pin", pin, "timePermissions", timePermissions, "devicePermissions", devicePermissions);
    }
}
