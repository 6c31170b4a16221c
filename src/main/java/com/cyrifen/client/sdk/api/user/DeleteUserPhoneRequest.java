/*
 * Builds the deleteUserPhone message, typed to a list of Phone.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.Phone;

import java.util.List;

/**
 * The request behind {@code HubConnection.deleteUserPhone}.
 */
public class DeleteUserPhoneRequest extends ChannelMessage<List<Phone>> {

    public DeleteUserPhoneRequest(String pin, String phoneId) {
        // Carries pin and phoneId pairs after the call name.
        super("deleteUserPhone", "pin", pin, "phoneId", phoneId);
    }
}
