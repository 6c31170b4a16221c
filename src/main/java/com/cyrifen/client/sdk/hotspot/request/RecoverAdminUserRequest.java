/*
 * Recovers an admin user by email and security answer, sets a new password, and registers this
 * phone for that user. execute() builds the JSON body for app/res/users/recover and sends it
 * through SessionRequest2 and HttpManager. The reply carries the phone's credentials, which
 * onComplete stores in place of any held for the returned bsid. It then chains into a
 * UserFetchRequest that reports to the same listener. Process errors are forwarded as given, and a
 * reply lacking a required field fails with 4.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.rsa.CredentialManager;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.credentials.Credentials;
import com.cyrifen.client.sdk.model.user.User;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoverAdminUserRequest extends HotspotRequest<User> {
    private static final String TAG = "RecoverAdminUserHotspotRequest";
    private final String username;
    private final String email;
    private final String securityAnswer;
    private final String newPassword;
    private final String phoneModel;
    private final int pushType;

    /**
     * The phone model comes from the device display name at construction time, and the push type
     * is fixed at 0.
     */
    public RecoverAdminUserRequest(String username, String email, String securityAnswer, String newPassword) {
        this.username = username;
        this.email = email;
        this.securityAnswer = securityAnswer;
        this.newPassword = newPassword;
        phoneModel = SdkUtils.deviceDisplayName();
        pushType = 0;
    }

    /**
     * Executes device recover admin user
     * <p>
     * app/res/users/recover
     * <p>
     * {
     * "username": "",
     * "email": "",
     * "securityAnswer": "",
     * "passwordNew": "",
     * "phoneModel": "",
     * "phoneName": "",
     * "pushToken": null,
     * "pushType": 0
     * }
     * <p>
     * Local
     */
    @Override
    public void execute() {
        JsonBuilder basicPayload = new JsonBuilder();
        basicPayload.put("username", username);
        basicPayload.put("email", email);
        basicPayload.put("securityAnswer", securityAnswer);
        // The new password goes out under the key passwordNew, not password.
        basicPayload.put("passwordNew", newPassword);
        basicPayload.put("phoneModel", phoneModel);
        // The phone model is also sent as the phone name
        basicPayload.put("phoneName", phoneModel);

        basicPayload.put("pushToken", null);
        basicPayload.put("pushType", pushType);

        final String payload = basicPayload.toString();
        SessionRequest2 httpRequest = new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {
            @Override
            public void onError(int error) {
                Logger.d(TAG, "onProcessError() ");
                notifyError(error);
            }

            @Override
            public void onComplete(String status, String result) {
                Logger.d(TAG, "onProcessSuccess() ");
                try {
                    // The reply must hold bsid, name, phoneId, phoneSecret, phonePassword and
                    // userId; getString throws for any that is missing, and the catch below turns
                    // that into error 4.
                    JSONObject resultJson = new JSONObject(result);
                    String bsid = resultJson.getString("bsid");
                    resultJson.getString("name");
                    String phoneId = resultJson.getString("phoneId");
                    String phoneSecret = resultJson.getString("phoneSecret");
                    String phonePassword = resultJson.getString("phonePassword");
                    // isAdmin defaults to true when absent, and userName falls back to the
                    // username that was sent.
                    boolean admin = resultJson.optBoolean("isAdmin", true);

                    String userName = resultJson.optString("userName", username);
                    String userId = resultJson.getString("userId");

                    // Stored credentials for the returned bsid are removed through the rsa
                    // CredentialManager before the new set is saved through the credentials
                    // CredentialManager.
                    CredentialManager.getInstance().removeCredentials(bsid);
                    Credentials credentials = new Credentials(bsid, phoneId, phonePassword, phoneSecret, username, admin);
                    credentials.setUserId(userId);
                    credentials.setUserName(userName);
                    com.cyrifen.client.sdk.credentials.CredentialManager.saveCredentials(credentials);
                    // No success is reported here; the fetch takes this request's listener and
                    // transport and delivers the User, or its own error, to the original caller.
                    new UserFetchRequest(RecoverAdminUserRequest.this, userId).execute();
                } catch (JSONException e) {
                    // All JSON reads happen before the credential calls, so a parse failure stops
                    // before anything is removed or saved and no fetch is started.
                    notifyError(4);
                }
            }
        }), transport, "app/res/users/recover", payload);
        HttpManager.execute(httpRequest);
    }
}
