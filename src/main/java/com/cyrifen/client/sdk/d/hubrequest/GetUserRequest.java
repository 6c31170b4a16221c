/*
 * Fetches one user by id from "app/res/users/fetch" and builds a User with its phones and any
 * pending phone registrations. The request body carries only the userId.
 * ResetUserPasswordRecoveryRequest uses the copy constructor to read the user back after an edit,
 * so the result reaches that request's callback. Unlike the hub info read, a malformed reply is
 * reported as error 4 instead of a partial result.
 */
package com.cyrifen.client.sdk.d.hubrequest;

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

public class GetUserRequest extends HubRequest<User> {

    private static final String TAG = "GetUserHubRequest";

    private final String userId;

    /**
     * Copies the callback and transport from another request, so this read reports to that
     * request's caller.
     */
    public GetUserRequest(HubRequest other, String userId) {

        this.userId = userId;

        setCallback(other.callback);
        setTransport(other.transport);
    }

    public GetUserRequest(String userId) {

        this.userId = userId;
    }

    @Override
    public void execute() {

        JsonBuilder bldr = new JsonBuilder();

        bldr.put("userId", userId);

        String body = bldr.toString();

        HttpManager.execute(new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {

            @Override
            public void onComplete(String id, String raw) {

                // The response carries access codes and temporary passwords, so it is not logged
                Logger.d(TAG, "onProcessSuccess() ");

                User user = new User();

                try {

                    JSONObject obj = new JSONObject(raw);

                    user.userId = obj.getString("userId");
                    user.name = obj.getString("userName");
                    user.admin = obj.optBoolean("admin");
                    user.enabled = obj.optBoolean("enabled");

                    // The security question is read only when "passwordRecovery" is true.
                    // Otherwise it keeps the User default.
                    if (obj.optBoolean("passwordRecovery", false)) {

                        user.passwordRecoveryQuestion = obj.optString("securityQuestion");
                    }

                    user.email = obj.optString("email");

                    List<Phone> phones = new ArrayList<>();

                    // A missing "phones" array, or a phone without an id, model, name or status,
                    // throws JSONException and fails the whole fetch with error 4.
                    JSONArray phoneArray = obj.getJSONArray("phones");

                    for (int i = 0; i < phoneArray.length(); i++) {

                        JSONObject phoneData = phoneArray.getJSONObject(i);

                        Phone phone = new Phone();

                        phone.phoneId = phoneData.getString("phoneId");
                        phone.model = phoneData.getString("phoneModel");
                        phone.name = phoneData.getString("phoneName");

                        int status = phoneData.getInt("phoneStatus");

                        // Statuses 0, 1 and 4 count as enabled. Any other value, such as 2 or 3,
                        // marks the phone disabled.
                        phone.enabled = status == 0 ||
                                        status == 1 ||
                                        status == 4;

                        String code = phoneData.optString("accessCode");

                        // optString returns an empty string for a missing code, so a registration
                        // is attached only when the hub sent a non-empty access code.
                        if (SdkUtils.isNotEmpty(code)) {

                            PhoneRegistration reg = new PhoneRegistration();

                            reg.accessCode = code;
                            reg.temporaryPassword = phoneData.optString("temporaryPassword");

                            phone.phoneRegistration = reg;
                        }

                        phones.add(phone);
                    }

                    user.phones = phones;
                    
                    // Success is reported inside the try, so onSuccess runs only after every phone
                    // has parsed.
                    GetUserRequest.this.notifySuccess(user);
                } catch (JSONException e) {

                    GetUserRequest.this.notifyError(4);
                }
            }

            @Override
            public void onError(int code) {

                Logger.d(TAG, "onProcessError() ");

                notifyError(code);
            }
        }), transport, "app/res/users/fetch", body));
    }
}
