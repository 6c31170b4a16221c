/*
 * Builds the resetMyUserPasswordRecovery message, typed to User.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.User;

/**
 * The request behind {@code HubConnection.resetMyUserPasswordRecovery}.
 */
public class ResetMyUserPasswordRecoveryRequest extends ChannelMessage<User> {

    public ResetMyUserPasswordRecoveryRequest(String pin) {
        // One pair, pin, follows the call name.
        super("resetMyUserPasswordRecovery", "pin", pin);
    }
}
