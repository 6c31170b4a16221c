/*
 * Builds the setUserPhoneEnabled message, typed to Phone.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.Phone;

/**
 * The request behind {@code HubConnection.setUserPhoneEnabled}.
 */
public class SetUserPhoneEnabledRequest extends ChannelMessage<Phone> {

    public SetUserPhoneEnabledRequest(String pin, String phoneId, boolean enabled) {
        // Three pairs follow the call name: pin, phoneId and the boolean enabled flag.
        super("setUserPhoneEnabled", "pin", pin, "phoneId", phoneId, "enabled", enabled);
    }
}
