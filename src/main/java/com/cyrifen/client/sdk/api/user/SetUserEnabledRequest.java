/*
 * Builds the setUserEnabled message, typed to User.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.User;

/**
 * The request behind {@code HubConnection.setUserEnabled}.
 */
public class SetUserEnabledRequest extends ChannelMessage<User> {

    public SetUserEnabledRequest(String pin, boolean enabled) {
        // Pairs pin and the boolean enabled flag follow the call name.
        super("setUserEnabled", "pin", pin, "enabled", enabled);
    }
}
