/*
 * Checks whether a hub is reachable through the web service. Hubs with a hub config use the base
 * class check unchanged; for the others, the phone's stored identity is posted to app/hubinfo and
 * the reply is turned into an availability state. The reported firmware version decides between
 * full availability and legacy-firmware-only, and a reported server time is passed to the
 * listener.
 */
package com.cyrifen.client.sdk.hotspot;

import com.cyrifen.client.sdk.AvailableState;
import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.credentials.Credentials;
import com.cyrifen.client.sdk.credentials.CredentialManager;
import com.cyrifen.client.sdk.network.HttpClient;
import com.cyrifen.client.sdk.network.WebAvailabilityChecker;
import com.cyrifen.client.sdk.rsa.CredentialEntry;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LegacyWebAvailabilityChecker extends WebAvailabilityChecker {

    private static final String logTag = "LegacyWebAvailabilityChecker";

    public LegacyWebAvailabilityChecker(String bsid, CredentialEntry credentials, AvailabilityListener listener) {
        super(bsid, credentials, listener);
    }

    /**
     * On the legacy path, any exception while reading credentials or building and sending the
     * request is only logged, so the state is left unchanged and the listener is not called.
     */
    @Override
    synchronized protected void performCheck() {

        // Use the standard availability check if a hub config is set
        if (hubConfig != null) {
            super.performCheck();
            return;
        }

        Logger.d(logTag, "performCheck()");
        try {

            // Get credentials
            Credentials credentials = CredentialManager.getCredentials(getHubId());

            // Build JSON for query
            JsonBuilder builder = new JsonBuilder();
            builder.put("bsid", getHubId());
            builder.put("phoneId", credentials.getPhoneId());
            builder.put("phonePassword", credentials.getPhonePassword());
            // This body carries no signature; the request is identified only by phone id and phone
            // password.
            builder.put("time", System.currentTimeMillis());

            // Accesses the web server
            String body = builder.toString();
            sendRequest("app/hubinfo", body, new HttpClient.ResponseCallback() {
                @Override
                public void onError(int code) {
                    // Assume the hub isn't available.
                    setAvailableState(AvailableState.NOT_AVAILABLE);
                    // The state is set to NOT_AVAILABLE before the error is forwarded, so a
                    // listener that reads it sees the new state.
                    if (stateListener != null) {
                        stateListener.onError(code);
                    }
                }

                @Override
                public void onResponse(int code, String response) {
                    Logger.d(logTag, "performCheck() response: " + code + " - " + response);
                    if (code == HttpsURLConnection.HTTP_OK) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // bsid and timeLastContact are read only so that they are required; a
                            // missing or mistyped value throws and takes the JSONException path.
                            json.getString("bsid");
                            json.getLong("timeLastContact");
                            String version = json.getString("version");
                            // optLong returns 0 when time is absent, so 0 means no server time and
                            // nothing is forwarded.
                            long time = json.optLong("time");
                            if (time != 0) {
                                if (stateListener != null) {
                                    stateListener.onServerTime(time);
                                }
                            }
                            FirmwareVersion current = new FirmwareVersion(version);
                            FirmwareVersion v9 = new FirmwareVersion(900, 0, 0);
                            // A reported version that FirmwareVersion ranks below 900.0.0 yields
                            // LEGACY_FIRMWARE_ONLY; otherwise the hub is AVAILABLE.
                            if (!current.isAtLeast(v9)) {
                                setAvailableState(AvailableState.LEGACY_FIRMWARE_ONLY);
                            } else {
                                setAvailableState(AvailableState.AVAILABLE);
                            }
                        } catch (JSONException e) {
                            // The error is reported only when a listener is set.
                            if (stateListener != null) {
                                stateListener.onError(4);
                            }
                            setAvailableState(AvailableState.NOT_AVAILABLE);
                        }
                    }
                    else
                    {
                        // Non-200 replies set NOT_AVAILABLE without calling the listener's
                        // onError.
                        setAvailableState(AvailableState.NOT_AVAILABLE);
                    }
                }
            });

        } catch (Exception e) {
            Logger.d(logTag, "Could not performCheck() " + e.toString());
        }
    }

}
