/*
 * Builds the getUsers message, typed to a list of User.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.User;

import java.util.List;

/**
 * The request behind {@code HubConnection.getUsers}.
 */
public class GetUsersRequest extends ChannelMessage<List<User>> {

    public GetUsersRequest() {
        // Only the call name is sent; there are no name and value pairs.
        super("getUsers");
    }
}
