/*
 * Builds the setUserPhoneName message, typed to Phone.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.Phone;

/**
 * The request behind {@code HubConnection.setUserPhoneName}.
 */
public class SetUserPhoneNameRequest extends ChannelMessage<Phone> {

    public SetUserPhoneNameRequest(String pin, String phoneId, String name) {
        // Three pairs follow the call name: pin, phoneId and name.
        super("setUserPhoneName", "pin", pin, "phoneId", phoneId, "name", name);
    }
}
