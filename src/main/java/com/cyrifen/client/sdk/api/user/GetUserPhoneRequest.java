/*
 * Builds the getUserPhone message, typed to Phone.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.Phone;

/**
 * The request behind {@code HubConnection.getUserPhone} and {@code HubConnection.getMyUserPhone}.
 */
public class GetUserPhoneRequest extends ChannelMessage<Phone> {

    public GetUserPhoneRequest(String pin, String phoneId) {
        // The call name is getUserPhone whichever HubConnection method builds it; pin and phoneId
        // follow.
        super("getUserPhone", "pin", pin, "phoneId", phoneId);
    }
}
