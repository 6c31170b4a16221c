/*
 * Registers this device with the cloud using a remote registration code and the user's password,
 * and turns the reply into a Credentials object for a RegistrationCallback. Callers of ApiRequest
 * use getUrl, getBody and the two TLS getters, then deliver the response to onSuccess or onError.
 * Both outcomes end at the callback: a parsed reply goes to onRegistered, and every failure goes
 * through reportError as a numeric code.
 */
package com.cyrifen.client.sdk.hotspot;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.credentials.Credentials;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteRegisterRequest extends ApiRequest
{
    private static final String TAG = "RemoteRegisterRequest";

    private static final String REMOTE_REGISTRATION_CODE_KEY = "remoteRegistrationCode";
    private static final String USER_PASSWORD_KEY = "userPassword";
    private static final String PHONE_NAME_KEY = "phoneName";
    private static final String PHONE_MODEL_KEY = "phoneModel";

    private static final String BSID_KEY = "bsid";
    private static final String PHONE_ID_KEY = "phoneId";
    private static final String PHONE_SECRET_KEY = "phoneSecret";
    private static final String PHONE_PASSWORD_KEY = "phonePassword";
    private static final String MESSAGE_KEY = "message";
    private static final String NAME_KEY = "name";
    private static final String IS_ADMIN_KEY = "isAdmin";
    private static final String USER_ID_KEY = "userId";
    private static final String USER_NAME_KEY = "userName";

    /**
     * Receives the parsed credentials or an error code. The registration code and password below
     * are sent as they are in the body built by getBody.
     */
    private RegistrationCallback callback;

    private String registrationCode;
    private String password;

    /**
     * Package-private and filled lazily by getHostnameVerifier and getSocketFactory, so later
     * calls on the same request reuse the first value.
     */
    HostnameVerifier hostnameVerifier;
    SSLSocketFactory socketFactory;

    public RemoteRegisterRequest(RegistrationCallback callback, String registrationCode, String password) {
        this.callback = callback;
        this.registrationCode = registrationCode;
        this.password = password;
    }

    /**
     * Logs the code and forwards it to the callback; any exception the callback throws is
     * swallowed, so an error report never propagates back into the request machinery.
     */
    private void reportError(final int errorCode) {

        Logger.d(TAG, "Error: " + errorCode);

        try {
            callback.onError(errorCode);
        } catch (Exception ignored) {
        }
    }

    @Override
    public String getUrl() {
        return ClientConfig.CLOUD_BASE_URL + "app/remoteregister";
    }

    @Override
    public void onError(int errorCode) {
        reportError(errorCode);
    }

    @Override
    public void onSuccess(HttpResponse httpResponse) {

        Logger.d(TAG, "Success: " + httpResponse.toString());

        // The outer catch turns any unexpected failure into error 1, including an exception thrown
        // by the callback's own onRegistered.
        try {

            if (httpResponse.isSuccess()) {

                try {
                    // bsid, phoneId, phoneSecret and phonePassword are required, and a missing one
                    // throws JSONException, which gives error 4. The name falls back to the bsid
                    // and the message to a fixed text; user name and id may stay null, and isAdmin
                    // defaults to false.
                    JSONObject json = new JSONObject(httpResponse.getContent());

                    // Process credentials
                    String bsid = json.getString(BSID_KEY);
                    String phoneId = json.getString(PHONE_ID_KEY);
                    String phoneSecret = json.getString(PHONE_SECRET_KEY);
                    String passwordHash = json.getString(PHONE_PASSWORD_KEY);
                    String name = json.optString(NAME_KEY, bsid);
                    String message = json.optString(MESSAGE_KEY, "Remote registration successful");

                    String userName = json.optString(USER_NAME_KEY, null);
                    String userId = json.optString(USER_ID_KEY, null);
                    boolean isAdmin = json.optBoolean(IS_ADMIN_KEY, false);

                    // The constructor takes the password hash before the phone secret, the reverse
                    // of the order in which they are read above.
                    Credentials credentials = new Credentials(bsid, phoneId, passwordHash, phoneSecret, name, isAdmin);

                    credentials.setUserId(userId);

                    credentials.setUserName(userName);

                    callback.onRegistered(credentials, message);
                } catch (JSONException e) {
                    reportError(4);
                }
            } else {
                // A non-success HTTP status is reported as 602 without reading the body.
                reportError(602);
            }

        } catch (Exception e) {
            reportError(1);
        }
    }

    @Override
    public String getBody() {

        JsonBuilder json = new JsonBuilder();
        json.put(REMOTE_REGISTRATION_CODE_KEY, registrationCode);
        json.put(USER_PASSWORD_KEY, password);

        // The device display name is sent as both the phone name and the phone model.
        String phoneName = SdkUtils.deviceDisplayName();

        json.put(PHONE_NAME_KEY, phoneName);
        json.put(PHONE_MODEL_KEY, phoneName);

        Logger.d(TAG, "RemoteRegistration: " + phoneName);

        return json.toString();
    }


    /**
     * Takes SslHelper's strict verifier on the first call and caches it in the field.
     */
    @Override
    public HostnameVerifier getHostnameVerifier() throws Exception {

        if (hostnameVerifier != null) {
            return hostnameVerifier;
        }

        hostnameVerifier = SslHelper.STRICT_VERIFIER;

        return hostnameVerifier;
    }

    /**
     * Builds the socket factory once. If creation throws, the field stays null and the next call
     * tries again.
     */
    @Override
    public SSLSocketFactory getSocketFactory() throws Exception {

        if (socketFactory != null) {
            return socketFactory;
        }

        socketFactory = SslHelper.createIntermediateSocketFactory();

        return socketFactory;
    }

    /**
     * onRegistered gets the parsed credentials and a display message. onError gets either a code
     * passed in by the request machinery or 4, 602 or 1 from onSuccess.
     */
    public static interface RegistrationCallback {
        void onRegistered(Credentials credentials, String message);
        void onError(int error);
    }
}
