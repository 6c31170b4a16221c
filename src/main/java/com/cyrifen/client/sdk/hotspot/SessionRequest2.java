/*
 * Sends one signed request over an existing Session and routes the checked reply to
 * ProcessManager. The constructors pick a callback, either a process-backed default or the
 * caller's own, and compute the target URL. ApiRequest callers use getUrl, getBody and the TLS
 * getters, then hand the response to onSuccess or onError. getBody signs the time, a colon and the
 * data with both the session and phone keys, encrypting the data first when the hub uses
 * encryption. onSuccess checks the reply's signature over the time and messages against the
 * session key. Every failure goes through reportError, which counts it on the session and notifies
 * the callback.
 */
package com.cyrifen.client.sdk.hotspot;

import com.cyrifen.client.sdk.Logger;

import java.net.HttpURLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionRequest2 extends ApiRequest {

    private static final String TAG = "SessionRequest";

    private static final String BSID_KEY = "bsid";
    private static final String SESSION_ID_KEY = "sessionId";
    private static final String SESSION_SIG_KEY = "sessionSig";
    private static final String PHONE_SIG_KEY = "phoneSig";
    private static final String DATA_KEY = "data";
    private static final String TIME_KEY = "time";
    private static final String PATH_KEY = "path";
    private static final String PROCESS_ID_KEY = "processId";
    private static final String IS_ENCRYPTED_KEY = "isEncrypted";

    /**
     * Callback interface for success and error states
     */
    public static interface SessionRequestCallback {
        void onSuccess(final String message);

        void onError(final String processId, final int errorCode);
    }

    private Session session;

    private String processId;
    private String data;
    private String path;
    private String url;

    private SessionRequestCallback callback;

    /**
     * Shorthand for a request with empty data.
     */
    public SessionRequest2(SdkProcess sdkProcess, Session session, String path) {
        this(sdkProcess, session, path, "");
    }

    /**
     * The default callback dispatches a successful message under the session's key and fails the
     * process by id. Exceptions from ProcessManager are not caught here, unlike in the processId
     * constructor below.
     */
    public SessionRequest2(SdkProcess sdkProcess, Session session, String path, String data) {

        this(new SessionRequestCallback() {
            @Override
            public void onSuccess(final String message) {
                ProcessManager.dispatchResponse(session.getSessionKey(), message);
            }

            @Override
            public void onError(final String processId, final int errorCode) {
                ProcessManager.failProcessById(processId, errorCode);
            }

        }, sdkProcess.getId(), session, path, data);
    }

    public SessionRequest2(String processId, Session session, String path, String data) {

        this(new SessionRequestCallback() {

            @Override
            public void onSuccess(final String message) {

                try {
                    Logger.d(TAG, "onSessionSuccess() " + message);
                    ProcessManager.dispatchResponse(session.getSessionKey(), message);
                } catch (Exception e) {
                    Logger.d(TAG, "onSessionSuccess() error " + e.toString());
                }
            }

            @Override
            public void onError(final String processId, final int errorCode) {

                try {
                    Logger.d(TAG, "onSessionError() " + errorCode);
                    ProcessManager.failProcessById(processId, errorCode);
                } catch (Exception e) {
                    Logger.d(TAG, "onSessionError() " + e.toString());
                }
            }

        }, processId, session, path, data);
    }

    /**
     * A leading slash is dropped from the path. Web sessions send everything to app/res/request
     * with the path in the body, except paths containing app/res/messages, which go to that path
     * directly. LAN and hotspot sessions append the path to the base URL. Example: base "B/" with
     * path "/app/x" gives "B/app/res/request" for a web session and "B/app/x" otherwise.
     */
    public SessionRequest2(final SessionRequestCallback callback, final String processId, Session session, String path,
                           String data) {

        this.callback = callback;
        this.session = session;
        this.data = data;
        this.processId = processId;
        this.path = path.startsWith("/") ? path.substring(1) : path;

        // Determine the URL to connect to
        String baseUrl;
        if (session.isWeb()) {
            if (path.contains("app/res/messages")) {
                baseUrl = session.getBaseUrl() + this.path;
            } else {
                baseUrl = session.getBaseUrl() + "app/res/request";
            }
        } else {
            baseUrl = session.getBaseUrl() + this.path;
        }

        this.url = baseUrl;
    }

    /**
     * Each request error also counts against the session's error streak, so repeated failures can
     * end in a reconnect. Exceptions from either the session or the callback are swallowed.
     */
    private void reportError(final int errorCode) {

        try {

            Logger.d(TAG, "Error: " + errorCode);

            session.onConnectionError(errorCode);

            if (callback != null) {
                callback.onError(processId, errorCode);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public String getUrl() {

        return url;
    }

    @Override
    public void onError(int errorCode) {
        reportError(errorCode);
    }

    @Override
    public void onSuccess(HttpResponse httpResponse) {

        try {

            // A success status first calls onForegroundChanged(true), which does nothing. Statuses
            // 202 and 204 carry no body and succeed with an empty message.
            if (httpResponse.isSuccess()) {

                session.onForegroundChanged(true);

                if (httpResponse.getStatusCode() == HttpURLConnection.HTTP_ACCEPTED
                        || httpResponse.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {

                    if (callback != null) {
                        callback.onSuccess("");
                    }

                } else {
                    try {

                        Logger.d(TAG, "HttpResponse: length=" + httpResponse.getContent().length());

                        JSONObject json = new JSONObject(httpResponse.getContent());
                        // time and messages are required, and a missing one gives error 4. A
                        // missing signature becomes an empty string and fails the check. The
                        // signed text is the time, a colon and the messages string, and
                        // session.sign over it must equal the signature exactly, otherwise error
                        // 33 is reported.
                        long timestamp = json.getLong(TIME_KEY);
                        String signature = json.optString("signature");
                        String message = json.getString("messages");
                        if (!session.sign(timestamp + ":" + message).equals(signature)) {
                            reportError(33);
                            return;
                        }

                        if (callback != null) {
                            callback.onSuccess(message);
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();

                        reportError(4);
                    }
                }
            } else if (httpResponse.getStatusCode() == HttpURLConnection.HTTP_BAD_GATEWAY) {
                // On a 502 the session is disconnected and removed from SessionManager before
                // error 9 is reported. A 403 gives 31 and any other failing status gives 7.
                session.onForegroundChanged(false);
                reportError(9);
            } else if (httpResponse.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                reportError(31);
            } else {
                reportError(7);
            }

        } catch (Exception e) {
            // Any unexpected exception, including one from the callback, is reported as error 1.
            reportError(1);
        }
    }

    @Override
    public String getBody() throws Exception {

        // A null process id is sent as "0".
        if (processId == null) {
            processId = "0";
        }

        // The same time value is both the encryption timestamp and the prefix of the signed text.
        long time = session.getTime();

        boolean isEncrypted = false;

        // The data field is overwritten with its encrypted form, so the signatures and the body
        // cover the ciphertext rather than the plain text.
        if (session.usesEncryption()) {

            // encrypt the data
            data = session.encrypt(data, Long.toString(time));

            isEncrypted = true;
        }

        String textToSign = Long.toString(time) + ":" + data;
        String phoneSig = session.signPhone(textToSign);
        String sessionSig = session.sign(textToSign);

        final JSONObject json = new JSONObject();

        json.put(BSID_KEY, session.getSessionKey());
        json.put(SESSION_ID_KEY, session.getSessionName());

        json.put(TIME_KEY, time);
        json.put(DATA_KEY, data);
        json.put(PROCESS_ID_KEY, processId);
        json.put(SESSION_SIG_KEY, sessionSig);
        json.put(PHONE_SIG_KEY, phoneSig);
        json.put(IS_ENCRYPTED_KEY, isEncrypted);

        // Only web sessions carry the path in the body, because their URL is the shared request
        // endpoint.
        if (session.isWeb()) {
            json.put(PATH_KEY, path);
        }

        return json.toString();
    }

    /**
     * TLS settings come from the session and are shared by all of its requests.
     */
    @Override
    public HostnameVerifier getHostnameVerifier() throws Exception {
        return session.getHostnameVerifier();
    }

    @Override
    public SSLSocketFactory getSocketFactory() throws Exception {
        return session.getSocketFactory();
    }
}
