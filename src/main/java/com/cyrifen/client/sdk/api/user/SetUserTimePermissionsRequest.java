/*
 * Builds the setUserTimePermissions message, typed to User.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.User;
import com.cyrifen.client.sdk.model.user.UserTimePermissions;

/**
 * The request behind {@code HubConnection.setUserTimePermissions}.
 */
public class SetUserTimePermissionsRequest extends ChannelMessage<User> {

    public SetUserTimePermissionsRequest(String pin, UserTimePermissions timePermissions) {
        // After pin comes the UserTimePermissions object under timePermissions, passed as given.
        super("setUserTimePermissions", "pin", pin, "timePermissions", timePermissions);
    }
}
