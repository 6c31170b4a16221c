/*
 * Builds the startMyUserAccess message, typed to User.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.User;

/**
 * The request behind {@code HubConnection.startMyUserAccess}.
 */
public class StartMyUserAccessRequest extends ChannelMessage<User> {

    public StartMyUserAccessRequest(String pin, String phoneId) {
        // Carries pin and phoneId pairs after the call name.
        super("startMyUserAccess", "pin", pin, "phoneId", phoneId);
    }
}
