/*
 * Builds the startMyUserForgotPasswordRecovery message, typed to Void.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;

/**
 * The request behind {@code HubConnection.startMyUserForgotPasswordRecovery}.
 */
public class StartMyUserForgotPasswordRecoveryRequest extends ChannelMessage<Void> {

    public StartMyUserForgotPasswordRecoveryRequest(String pin, String answer) {
        // Pairs pin and answer follow the call name.
        super("startMyUserForgotPasswordRecovery", "pin", pin, "answer", answer);
    }
}
