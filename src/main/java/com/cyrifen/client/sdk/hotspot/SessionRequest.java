/*
 * Sends one request within an established session, either to the hub directly or through a web
 * relay, and delivers the reply to a listener. The constructor fixes the target URL. getBody
 * encrypts the data when the session requires it, signs "time:data" with both the phone and
 * session keys, and wraps it all in JSON. onSuccess checks the reply's session signature before
 * passing the messages on, and each failure is reported to the session and then to the listener
 * with a numeric code.
 */
package com.cyrifen.client.sdk.hotspot;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.credentials.Credentials;
import com.cyrifen.client.sdk.credentials.CredentialManager;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionRequest extends ApiRequest {

    private static final String logTag = "SessionRequest";

    private String path, url;
    private Session hub;
    private String data, processId;
    private SessionListener listener = null;

    public interface SessionListener {
        void onSessionSuccess(String response);
        void onSessionError(String processId, int error);
    }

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
     * Default listener: messages go to ProcessManager under the session key, errors fail the
     * process by its id, and exceptions from either are only logged.
     */
    public SessionRequest(String processId, Session session, String path, String data) {
        this(new SessionListener() {
            @Override
            public void onSessionSuccess(String response) {
                try {
                    Logger.d(logTag, "onSessionSuccess() " + response);
                    ProcessManager.dispatchResponse(session.getSessionKey(), response);
                } catch (Exception e) {
                    Logger.d(logTag, "onSessionSuccess()" + e.toString());
                }
            }

            @Override
            public void onSessionError(String processId, int error) {
                try {
                    Logger.d(logTag, "onSessionError() " + error);
                    ProcessManager.failProcessById(processId, error);
                } catch (Exception e) {
                    Logger.d(logTag, "onSessionError() " + error);
                }
            }
        }, processId, session, path, data);
    }

    public SessionRequest(SessionListener listener, String processId, Session hub, String path, String data) {
        this.listener = listener;
        this.hub = hub;
        this.data = data;
        this.processId = processId;
        // One leading slash is dropped so the path can be appended to the base URL; for example,
        // /app/x becomes app/x.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        this.path = path;
        // On the web, every path except one containing app/res/messages goes to app/res/request,
        // with the real path carried in the body; for example, web path app/foo targets base plus
        // app/res/request. Otherwise the path is appended directly.
        this.url = (hub.isWeb() && !path.contains("app/res/messages") ? hub.getBaseUrl() + "app/res/request" : hub.getBaseUrl() + path);
    }

    /**
     * Tells the session first, then the listener; an exception from either is caught, so it does
     * not propagate to the caller.
     */
    private void reportError(int error) {
        try {
            Logger.d(logTag, "Error: " + error);
            hub.onConnectionError(error);
            if (this.listener != null) {
                this.listener.onSessionError(processId, error);
            }
        } catch (Exception e) {
            // Failures while reporting are ignored
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void onError(int code) {
        reportError(code);
    }

    @Override
    public void onSuccess(HttpResponse response) {
        try {
            if (response.isSuccess()) {
                // Any successful status marks the session as in the foreground before the body is
                // inspected.
                hub.onForegroundChanged(true);
                // 202 and 204 carry no body, so they succeed with an empty string.
                if (response.getStatusCode() == HttpsURLConnection.HTTP_ACCEPTED || response.getStatusCode() == HttpsURLConnection.HTTP_NO_CONTENT) {
                    if (this.listener != null) {
                        this.listener.onSessionSuccess("");
                    }
                } else {
                    try {
                        Logger.d(logTag, "HttpResponse: length=" + response.getContent().length());
                        JSONObject responseData = new JSONObject(response.getContent());
                        // time must be a long and messages a string, or the reply fails with 4.
                        // The signature must be the session's of "time:messages", or it fails
                        // with 33.
                        long time = responseData.getLong(TIME_KEY);
                        String signature = responseData.optString("signature");
                        String messages = responseData.getString("messages");
                        // For example, time 1700 with messages abc must carry
                        // hub.sign("1700:abc"); a missing signature reads as an empty string, and
                        // the mismatch reports 33.
                        if (!hub.sign(time + ":" + messages).equals(signature)) {
                            reportError(33);
                            return;
                        }
                        if (this.listener != null) {
                            this.listener.onSessionSuccess(messages);
                        }
                    } catch (JSONException e) {
                        reportError(4);
                    }
                }
            } else if (response.getStatusCode() == HttpsURLConnection.HTTP_BAD_GATEWAY) {
                // 502 marks the session as in the background and reports 9 whether or not the
                // credentials lookup succeeds.
                hub.onForegroundChanged(false);
                try {
                    Credentials info = CredentialManager.getCredentials(hub.getSessionKey());
                    reportError(9);
                } catch (Exception e) {
                    reportError(9);
                }
            } else if (response.getStatusCode() == HttpsURLConnection.HTTP_FORBIDDEN) {
                // 403 gives 31; any other unsuccessful status gives 7.
                reportError(31);
            } else {
                reportError(7);
            }
        } catch (Exception e) {
            // Unexpected exceptions from anywhere above, including from the listener, report 1.
            reportError(1);
        }
    }

    /**
     * Builds the signed body. It replaces data with its encrypted form and a null processId with
     * "0", so both fields are changed after the first call.
     */
    @Override
    public String getBody() throws Exception {
        JsonBuilder builder = new JsonBuilder();

        // Default process ID
        if (processId == null) {
            processId = "0";
        }

        // Nonce time
        long nonceTime = hub.getTime();

        // Encrypt request
        boolean isEncrypted = false;
        // When the session uses encryption, data is encrypted with the nonce time as text, and
        // isEncrypted tells the receiver.
        if (hub.usesEncryption()) {
            isEncrypted = true;
            data = hub.encrypt(data, Long.toString(nonceTime));
        }

        // Sign message
        String message = Long.toString(nonceTime) + ":" + data;
        // Both signatures cover the time and the possibly encrypted data joined by a colon,
        // matching the "time:messages" pattern that onSuccess checks on the reply.
        String phoneSig = hub.signPhone(message);
        String sessionSig = hub.sign(message);

        builder.put(BSID_KEY, hub.getSessionKey());
        builder.put(SESSION_ID_KEY, hub.getSessionName());
        builder.put(TIME_KEY, nonceTime);
        builder.put(DATA_KEY, data);
        builder.put(PROCESS_ID_KEY, processId);
        builder.put(SESSION_SIG_KEY, sessionSig);
        builder.put(PHONE_SIG_KEY, phoneSig);
        builder.put(IS_ENCRYPTED_KEY, isEncrypted);
        // On the web the path travels in the body, because the URL usually names the relay
        // endpoint instead.
        if (hub.isWeb()) {
            builder.put(PATH_KEY, path);
        }
        return builder.toString();
    }

    @Override
    public HostnameVerifier getHostnameVerifier() throws Exception {
        // Hostname checking and the socket factory come from the session, so they match whichever
        // transport it uses.
        return hub.getHostnameVerifier();
    }

    @Override
    public SSLSocketFactory getSocketFactory() throws Exception {
        return hub.getSocketFactory();
    }

}
