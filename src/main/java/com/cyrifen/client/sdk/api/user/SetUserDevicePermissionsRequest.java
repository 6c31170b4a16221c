/*
 * Builds the setUserDevicePermissions message, typed to User.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.User;
import com.cyrifen.client.sdk.model.user.UserDevicePermissions;

import java.util.Map;

/**
 * The request behind {@code HubConnection.setUserDevicePermissions}.
 */
public class SetUserDevicePermissionsRequest extends ChannelMessage<User> {

    public SetUserDevicePermissionsRequest(String pin, Map<String, UserDevicePermissions> devicePermissions) {
        // After pin comes the devicePermissions map, keyed by String and passed as given.
        super("setUserDevicePermissions", "pin", pin, "devicePermissions", devicePermissions);
    }
}
