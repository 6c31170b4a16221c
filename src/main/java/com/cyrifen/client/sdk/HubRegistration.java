package com.cyrifen.client.sdk;

import com.cyrifen.client.sdk.callback.RequestCallback;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.network.HttpClient;
import com.cyrifen.client.sdk.rsa.AesUtil;
import com.cyrifen.client.sdk.rsa.CredentialEntry;
import com.cyrifen.client.sdk.rsa.CredentialManager;
import com.cyrifen.client.sdk.rsa.DiffieHellman;
import com.cyrifen.client.sdk.rsa.RsaSigning;

import java.security.KeyPair;
import java.util.concurrent.ScheduledFuture;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this phone with a hub through the cloud, using an access code the hub's admin made
 * for the phone. As in LegacyCredentialMigrator, new Diffie-Hellman and signing key pairs and a
 * new phone password are sent encrypted and signed, here under the access code instead of an old
 * phone secret. The hub's reply gives the hub id, its key and its half of the new phone secret;
 * they are saved as a new CredentialEntry and the callback gets the hub id.
 */
public class HubRegistration {

    private static final String logTag = "HubRegistration";

    private static final String registerPath = "appv3/register";
    /**
     * Overall limit; when it fires, the registration fails with code 2.
     */
    private static final int registrationTimeoutMillis = 90000;
    /**
     * The cloud answers 202 until the hub has answered, so it is asked about once a second.
     */
    private static final int pollIntervalMillis = 1000;

    private final String accessCode;
    private final String hubName;
    private final boolean temporary;
    private RequestCallback<String> callback;
    private String phonePrivateKey;             // for Diffie-Hellman
    private String phonePublicKey;              // for Diffie-Hellman
    private String passwordPrivateKey;          // private signing key
    private String phoneKey;                    // public signing key
    private String phonePassword;               // randomly generated password
    private boolean finished = false;
    private ScheduledFuture<?> timeoutTask = null;
    private ScheduledFuture<?> pollTask = null;

    /**
     * @param accessCode the access code of the phone registration made on the hub
     * @param hubName    the name of the hub the access code belongs to
     * @param temporary  passed to the hub as given, as a login passes it when it is not remembered
     */
    public HubRegistration(String accessCode, String hubName, boolean temporary) {
        this.accessCode = accessCode;
        this.hubName = hubName;
        this.temporary = temporary;
    }

    public void setCallback(RequestCallback<String> callback) {
        this.callback = callback;
    }

    /**
     * Makes the keys and the phone password, then asks the cloud right away and about once a
     * second until the hub answers or the timeout. Failing to make the keys is reported as 82, and
     * a cloud connection that cannot be set up as 50.
     */
    public synchronized void execute() {
        Logger.d(logTag, "execute()");
        try {
            KeyPair pair = DiffieHellman.generateKeyPair();
            phonePrivateKey = DiffieHellman.encodePrivateKey(pair.getPrivate());
            phonePublicKey = DiffieHellman.encodePublicKey(pair.getPublic());

            pair = RsaSigning.generateKeyPair();
            passwordPrivateKey = RsaSigning.encodePrivateKey(pair.getPrivate());
            phoneKey = RsaSigning.encodePublicKey(pair.getPublic());
        } catch (Exception e) {
            finishFail(82);
            return;
        }
        phonePassword = SdkUtils.randomAlphanumeric(43);

        final HttpClient.RequestConfig config;
        try {
            config = HttpClient.defaultConfig();
        } catch (HttpClient.SslSetupException e) {
            finishFail(50);
            return;
        }

        pollTask = SdkUtils.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                performQuery(config);
            }
        }, 0, pollIntervalMillis);

        timeoutTask = SdkUtils.schedule(new Runnable() {
            @Override
            public void run() {
                finishFail(2);
            }
        }, registrationTimeoutMillis);
    }

    private synchronized void finishFail(int code) {
        Logger.d(logTag, "finishFail() " + code);
        // Only the first outcome is reported.
        if (finished) {
            return;
        }
        endChecking();
        if (callback != null) callback.onError(code);
    }

    private void endChecking() {
        finished = true;
        if (timeoutTask != null) {
            timeoutTask.cancel(false);
        }
        if (pollTask != null) {
            pollTask.cancel(false);
        }
    }

    /**
     * The request is encrypted under the access code with the time as nonce, and signed with the
     * new signing key; a failure of either is reported as 16.
     */
    private synchronized void performQuery(HttpClient.RequestConfig config) {
        if (finished) {
            return;
        }
        long now = System.currentTimeMillis();

        JsonBuilder request = new JsonBuilder();
        request.put("phoneKey", phoneKey);
        request.put("newPhoneSecretPhoneHalf", phonePublicKey);
        request.put("newPhonePassword", phonePassword);

        String data;
        String signature;
        try {
            data = AesUtil.encrypt(accessCode, Long.toString(now), request.toString());
            signature = RsaSigning.sign(passwordPrivateKey, data);
        } catch (Exception e) {
            finishFail(16);
            return;
        }

        JsonBuilder query = new JsonBuilder();
        query.put("accessCode", accessCode);
        query.put("hubName", hubName);
        query.put("phoneName", SdkUtils.deviceDisplayName());
        query.put("phoneKey", phoneKey);
        query.put("temporary", temporary);
        query.put("data", data);
        query.put("time", now);
        query.put("signature", signature);
        HttpClient.postAsync(registerPath, query.toString(), config, new HttpClient.ResponseCallback() {
            @Override
            public void onError(int code) {
                // As for a migration: 403 is 32, 400 and 500 are 7, and anything else is left
                // to the next poll.
                Logger.d(logTag, "onHttpError: " + code);
                if (code == 403 || code == 400 || code == 500) {
                    finishFail(code == 403 ? 32 : 7);
                }
            }

            @Override
            public void onResponse(int statusCode, String responseText) {
                // 202 means the hub has not answered yet.
                if (statusCode == HttpsURLConnection.HTTP_ACCEPTED) {
                    return;
                }
                if (statusCode != HttpsURLConnection.HTTP_OK) {
                    onError(statusCode);
                    return;
                }
                try {
                    JSONObject response = new JSONObject(responseText);
                    handleResponse(response.getString("hubId"), response.getString("phoneId"),
                            response.getString("registrationData"));
                } catch (JSONException e) {
                    finishFail(4);
                }
            }
        });
    }

    /**
     * The registration data is decrypted under the access code with the phone id as nonce, and
     * holds newHubKey, newPhoneSecretHubHalf and userId.
     */
    private synchronized void handleResponse(String hubId, String phoneId, String registrationData) {
        if (finished) {
            return;
        }

        JSONObject hubKeys;
        try {
            hubKeys = new JSONObject(AesUtil.decrypt(accessCode, phoneId, registrationData));
        } catch (AesUtil.AesException e) {
            finishFail(16);
            return;
        } catch (JSONException e) {
            finishFail(4);
            return;
        }

        CredentialEntry hub;
        try {
            String phoneSecret = DiffieHellman.deriveSharedSecret(phoneId, phonePrivateKey,
                    hubKeys.getString("newPhoneSecretHubHalf"));
            hub = new CredentialEntry(hubId, hubKeys.getString("newHubKey"), phoneId, passwordPrivateKey,
                    phonePassword, phoneSecret, null, hubKeys.optString("userId", null), null);
        } catch (JSONException e) {
            finishFail(4);
            return;
        } catch (Exception e) {
            finishFail(16);
            return;
        }

        if (!CredentialManager.getInstance().addCredentials(hub)) {
            finishFail(82);
            return;
        }
        Logger.d(logTag, "register success: " + hubId);
        endChecking();
        if (callback != null) callback.onSuccess(hubId);
    }
}
