/*
 * Builds the getUserPhones message, typed to a list of Phone.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.Phone;

import java.util.List;

/**
 * The request behind {@code HubConnection.getUserPhones}.
 */
public class GetUserPhonesRequest extends ChannelMessage<List<Phone>> {

    public GetUserPhonesRequest(String pin) {
        // One pair, pin, follows the call name.
        super("getUserPhones", "pin", pin);
    }
}
