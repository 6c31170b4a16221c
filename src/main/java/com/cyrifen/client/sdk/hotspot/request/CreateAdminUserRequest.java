/*
 * Runs admin setup in two steps over one transport. The create call's body carries the
 * credentials, the success URL and the agreement flag; a failure there goes straight to
 * notifyError and ends the chain. On completion the create reply is not read, and a phone
 * registration request takes over. The listener's final result or error therefore comes from that
 * second request, and this one never calls notifySuccess itself.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.user.User;

/**
 * Creates the hub's first (admin) user, then registers this phone to it with the same user name
 * and password through RecoverAdminPhoneRequest, which stores the phone's credentials and reports
 * the User.
 */
public class CreateAdminUserRequest extends HotspotRequest<User>
{
    private static final String TAG = "CreateAdminUserHotspotRequest";

    private final String username;
    private final String password;
    private final String successUrl;
    private final boolean isAgreed;

    public CreateAdminUserRequest(String username, String password, String successUrl, boolean isAgreed)
    {
        this.username = username;
        this.password = password;
        this.successUrl = successUrl;
        this.isAgreed = isAgreed;
    }

    /**
     * app/res/users/create
     * <p>
     * { "username": "", "password": "", "successUrl": "", "isAgreed": true }
     */
    @Override
    public void execute()
    {
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("username", username);
        jsonBuilder.put("password", password);
        jsonBuilder.put("successUrl", successUrl);
        // isAgreed goes into the body as a JSON boolean, not a string.
        jsonBuilder.put("isAgreed", isAgreed);
        String requestData = jsonBuilder.toString();

        final SdkProcess process = ProcessManager.createProcess(new SdkProcess.ProcessCallback()
        {
            @Override
            public void onError(int errorCode)
            {
                Logger.d(TAG, "onProcessError() ");
                notifyError(errorCode);
            }

            @Override
            public void onComplete(String stage, String output)
            {
                Logger.d(TAG, "onProcessSuccess() ");
                // Reuses the same user name and password, so the phone is registered as the user
                // just created.
                HotspotRequest<User> register = new RecoverAdminPhoneRequest(username, password);
                // Handing over this request's listener is what lets the caller receive the User;
                // without it the registration's result would reach no one.
                register.setListener(listener);
                // The registration is sent over the same transport as the create call.
                register.setTransport(transport);
                register.execute();
            }
        });
        HttpManager.execute(new SessionRequest2(process, transport, "app/res/users/create", requestData));
    }
}
