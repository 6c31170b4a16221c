/*
 * Builds the setMyUserPasswordRecovery message, typed to User.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.User;

/**
 * The request behind {@code HubConnection.setMyUserPasswordRecovery}.
 */
public class SetMyUserPasswordRecoveryRequest extends ChannelMessage<User> {

    public SetMyUserPasswordRecoveryRequest(String pin, String question, String answer, String password) {
        // Four pairs follow the call name, in order: pin, question, answer and password.
        super("setMyUserPasswordRecovery", "pin", pin, "question", question, "answer", answer, "password", password);
    }
}
