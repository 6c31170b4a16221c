/*
 * Builds the getUserPhoneInviteText message, typed to String.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;

/**
 * The request behind {@code HubConnection.getUserPhoneInviteText}.
 */
public class GetUserPhoneInviteTextRequest extends ChannelMessage<String> {

    public GetUserPhoneInviteTextRequest(String pin, String phoneId) {
        // Carries pin and phoneId pairs after the call name.
        super("getUserPhoneInviteText", "pin", pin, "phoneId", phoneId);
    }
}
