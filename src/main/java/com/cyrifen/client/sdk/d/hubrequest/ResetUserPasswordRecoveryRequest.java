/*
 * Turns on password recovery for a user by sending the email, security question and answer to
 * "app/res/users/edit", then reads the user back. On success it runs a GetUserRequest that shares
 * this request's callback and transport, so the caller receives the refreshed User instead of the
 * edit reply. An edit failure passes its error code straight to the callback.
 */
package com.cyrifen.client.sdk.d.hubrequest;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.user.User;

public class ResetUserPasswordRecoveryRequest extends HubRequest<User> {

    private static final String TAG = "ResetUserPasswordRecoveryHubRequest";

    private final String userId;
    private final String email;
    private final String securityQuestion;
    private final String securityAnswer;

    public ResetUserPasswordRecoveryRequest(String userId, String email, String securityQuestion, String securityAnswer) {

        this.userId = userId;
        this.email = email;
        this.securityQuestion = securityQuestion;
        this.securityAnswer = securityAnswer;
    }

    @Override
    public void execute() {

        JsonBuilder bldr = new JsonBuilder();

        bldr.put("userId", userId);
        // The flag is always sent as true. GetUserRequest reads the question back only while the
        // hub reports this flag as set.
        bldr.put("passwordRecovery", true);
        bldr.put("email", email);
        bldr.put("securityQuestion", securityQuestion);
        bldr.put("securityAnswer", securityAnswer);

        String body = bldr.toString();

        HttpManager.execute(new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {

            @Override
            public void onComplete(String id, String raw) {

                Logger.d(TAG, "onProcessSuccess() " + raw);

                // Built from the same userId, so the read-back targets the user that was just
                // edited.
                new GetUserRequest(ResetUserPasswordRecoveryRequest.this, userId).execute();
            }

            @Override
            public void onError(int code) {

                Logger.d(TAG, "onProcessError() ");

                notifyError(code);
            }
        }), transport, "app/res/users/edit", body));
    }
}
