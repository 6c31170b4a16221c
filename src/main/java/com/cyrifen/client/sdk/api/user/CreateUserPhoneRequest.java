/*
 * Builds the createUserPhone message, typed to Phone.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.Phone;

/**
 * The request behind {@code HubConnection.createUserPhone}.
 */
public class CreateUserPhoneRequest extends ChannelMessage<Phone> {

    public CreateUserPhoneRequest(String pin, String phoneName) {
        // Pairs pin and phoneName follow the call name.
        super("createUserPhone", "pin", pin, "phoneName", phoneName);
    }
}
