/*
 * Fetches the hub's Wi-Fi signal history over the session transport and turns it into
 * WifiDiagnostic entries for the listener. execute() wraps an SdkProcess callback in a
 * SessionRequest2 for app/res/network/diagnostics and hands it to HttpManager. The reply arrives
 * either in onComplete, which parses a JSON array, or in onError, which forwards the process error
 * code unchanged. The transport is read when the request is built, so a later setTransport call
 * does not affect a request already sent.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.hub.WifiDiagnostic;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HubWifiDiagnosticsRequest extends HotspotRequest<List<WifiDiagnostic>> {
    private static final String TAG = "GetHubWifiDiagnosticsHotspotRequest";

    /**
     * Executes hub Wi-Fi diagnostics
     * <p>
     * app/res/network/diagnostics
     * <p>
     * Local
     */
    @Override
    public void execute() {
        // The response is expected to be a JSON array of objects, each with number fields "x" and
        // "y".
        SessionRequest2 httpRequest = new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {
            @Override
            public void onError(int error) {
                Logger.d(TAG, "onProcessError() ");
                notifyError(error);
            }

            @Override
            public void onComplete(String status, String result) {
                Logger.d(TAG, "onProcessSuccess() " + result);
                // The list is filled in array order, one entry per element, so an empty array is
                // reported as a successful empty list.
                List<WifiDiagnostic> diagnostics = new ArrayList<WifiDiagnostic>();
                try {
                    JSONArray resultJson = new JSONArray(result);
                    for (int i = 0; i < resultJson.length(); i++) {
                        JSONObject item = resultJson.getJSONObject(i);
                        // getLong and getInt throw when a field is missing or cannot be read as a
                        // number, and that fails the whole reply; an item with y of -67 gives
                        // signalStrength -67.
                        long x = item.getLong("x");
                        int y = item.getInt("y");
                        WifiDiagnostic diagnostic = new WifiDiagnostic();
                        // "x" is taken as epoch milliseconds; "y" becomes the signal strength.
                        diagnostic.time = Instant.ofEpochMilli(x);
                        diagnostic.signalStrength = y;
                        // Entries built here always get mode 0.
                        diagnostic.mode = 0;
                        diagnostics.add(diagnostic);
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed whole fails with 4.
                    notifyError(4);
                    // Without this return the half-filled list would also reach notifySuccess, so
                    // the listener would hear both an error and a success.
                    return;
                }
                notifySuccess(diagnostics);
            }
        }), transport, "app/res/network/diagnostics");
        HttpManager.execute(httpRequest);
    }


}
