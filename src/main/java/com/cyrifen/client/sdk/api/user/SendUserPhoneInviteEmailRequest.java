/*
 * Builds the sendUserPhoneInviteEmail message, typed to String.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;

/**
 * The request behind {@code HubConnection.sendUserPhoneInviteEmail}.
 */
public class SendUserPhoneInviteEmailRequest extends ChannelMessage<String> {

    public SendUserPhoneInviteEmailRequest(String pin, String phoneId, String email) {
        // Three pairs follow the call name: pin, phoneId and email.
        super("sendUserPhoneInviteEmail", "pin", pin, "phoneId", phoneId, "email", email);
    }
}
