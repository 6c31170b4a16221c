package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.User;

/**
 * The request behind {@code HubConnection.getUser} and {@code HubConnection.getMyUser}.
 */
public class GetUserRequest extends ChannelMessage<User> {

    public GetUserRequest(String pin) {
        super("getUser", "pin", pin);
    }
}
