/*
 * Builds the getMyUserForgotPasswordRecoveryQuestion message, typed to String.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;

/**
 * The request behind {@code HubConnection.getMyUserForgotPasswordRecoveryQuestion}.
 */
public class GetMyUserForgotPasswordRecoveryQuestionRequest extends ChannelMessage<String> {

    public GetMyUserForgotPasswordRecoveryQuestionRequest(String pin) {
        // One pair, pin, follows the call name.
        super("getMyUserForgotPasswordRecoveryQuestion", "pin", pin);
    }
}
