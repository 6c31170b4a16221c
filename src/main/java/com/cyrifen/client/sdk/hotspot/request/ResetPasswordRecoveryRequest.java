/*
 * Turns off password recovery for a user by editing the user record, then fetches the updated
 * user. execute() posts userId with passwordRecovery false to app/res/users/edit. On completion
 * the reply body is only logged, and a UserFetchRequest built from this request takes over, so the
 * listener gets the refreshed User or the fetch's error; process errors are forwarded as given.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.user.User;

public class ResetPasswordRecoveryRequest extends HotspotRequest<User> {
    private static final String TAG = "ResetUserPasswordRecoveryHotspotRequest";
    private final String userId;

    public ResetPasswordRecoveryRequest(String userId) {
        this.userId = userId;
    }

    /**
     * Executes admin user reset password recovery by id
     * <p>
     * app/res/users/edit
     * <p>
     * {
     * "passwordRecovery": false,
     * "userId": ""
     * }
     * <p>
     * Local
     */
    @Override
    public void execute() {
        JsonBuilder basicPayload = new JsonBuilder();
        basicPayload.put("userId", userId);
        // The flag is always false, so this request can only switch recovery off.
        basicPayload.put("passwordRecovery", false);

        String payload = basicPayload.toString();
        SessionRequest2 httpRequest = new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {
            @Override
            public void onError(int error) {
                Logger.d(TAG, "onProcessError() ");
                notifyError(error);
            }

            @Override
            public void onComplete(String status, String result) {
                Logger.d(TAG, "onProcessSuccess() " + result);
                // Any completion starts the fetch; the contents of the edit reply do not decide
                // the outcome.
                new UserFetchRequest(ResetPasswordRecoveryRequest.this, userId).execute();
            }
        }), transport, "app/res/users/edit", payload);
        HttpManager.execute(httpRequest);
    }
}
