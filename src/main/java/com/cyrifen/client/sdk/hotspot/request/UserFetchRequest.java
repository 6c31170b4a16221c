/*
 * Loads one user record, with the user's phones, and builds a User for the listener. It runs on
 * its own through the one-argument constructor, or is chained from other requests through the
 * copying constructor, which takes the other request's listener and transport so the result
 * reaches that request's caller. execute() sends userId to app/res/users/fetch. onComplete parses
 * the reply into User and Phone objects and reports success, a JSON problem reports 4, and process
 * errors are forwarded.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.user.Phone;
import com.cyrifen.client.sdk.model.user.PhoneRegistration;
import com.cyrifen.client.sdk.model.user.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFetchRequest extends HotspotRequest<User> {
    private static final String TAG = "GetUserHotspotRequest";
    private final String userId;

    /**
     * Create a copy to keep the same listener and transport
     *
     * @param copy   Request to copy
     * @param userId The id of the user
     */
    public UserFetchRequest(HotspotRequest copy, String userId) {
        // Listener and transport are read from the other request at construction, so later changes
        // to that request are not seen here.
        this.userId = userId;
        setListener(copy.listener);
        setTransport(copy.transport);
    }

    /**
     * Without a later setListener call, results are dropped, because the notify methods skip a
     * null listener.
     */
    public UserFetchRequest(String userId) {
        this.userId = userId;
    }

    /**
     * Executes user fetch
     * <p>
     * app/res/users/fetch
     * <p>
     * {
     * "userId": ""
     * }
     * <p>
     * Local
     */
    @Override
    public void execute() {
        JsonBuilder basicPayload = new JsonBuilder();
        basicPayload.put("userId", userId);

        String payload = basicPayload.toString();
        SessionRequest2 httpRequest = new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {
            @Override
            public void onError(int error) {
                Logger.d(TAG, "onProcessError() ");
                notifyError(error);
            }

            @Override
            public void onComplete(String status, String result) {
                Logger.d(TAG, "onProcessSuccess() ");
                User user = new User();
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // userId and userName are required, while admin and enabled default to false
                    // when absent.
                    user.userId = resultJson.getString("userId");
                    user.name = resultJson.getString("userName");
                    user.admin = resultJson.optBoolean("admin");
                    user.enabled = resultJson.optBoolean("enabled");
                    // The security question is read only when passwordRecovery is true; otherwise
                    // passwordRecoveryQuestion keeps whatever a new User holds.
                    boolean passwordRecovery = resultJson.optBoolean("passwordRecovery", false);
                    if (passwordRecovery) {
                        user.passwordRecoveryQuestion = resultJson.optString("securityQuestion");
                    }
                    // optString gives an empty string rather than null when email is missing.
                    user.email = resultJson.optString("email");

                    List<Phone> phones = new ArrayList<>();
                    // The phones array is required, so a reply without it fails with 4 even though
                    // the user fields were read; an empty array gives a user with no phones.
                    JSONArray resultJsonPhones = resultJson.getJSONArray("phones");
                    for (int i = 0; i < resultJsonPhones.length(); i++) {
                        JSONObject item = resultJsonPhones.getJSONObject(i);
                        Phone phone = new Phone();
                        phone.phoneId = item.getString("phoneId");
                        phone.model = item.getString("phoneModel");
                        phone.name = item.getString("phoneName");
                        int phoneStatus = item.getInt("phoneStatus");
                        // Status 0, 1 or 4 counts as enabled; any other value, such as 2 or 3,
                        // marks the phone disabled.
                        boolean enabled = phoneStatus == 0 || phoneStatus == 1 || phoneStatus == 4;
                        phone.enabled = enabled;

                        String accessCode = item.optString("accessCode");
                        // A registration is attached only when SdkUtils.isNotEmpty accepts the
                        // access code; the temporary password then becomes an empty string if
                        // missing.
                        if (SdkUtils.isNotEmpty(accessCode)) {
                            PhoneRegistration phoneRegistration = new PhoneRegistration();
                            phoneRegistration.accessCode = accessCode;
                            phoneRegistration.temporaryPassword = item.optString("temporaryPassword");
                            phone.phoneRegistration = phoneRegistration;
                        }
                        phones.add(phone);
                    }

                    user.phones= phones;
                    notifySuccess(user);
                } catch (JSONException e) {
                    // A JSON error in any user field or phone entry reports 4, and the partly
                    // built user is dropped.
                    notifyError(4);
                }
            }
        }), transport, "app/res/users/fetch", payload);
        HttpManager.execute(httpRequest);
    }

}
