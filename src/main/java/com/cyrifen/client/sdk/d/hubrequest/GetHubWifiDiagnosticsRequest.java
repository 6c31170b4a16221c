/*
 * Fetches the hub's Wi-Fi signal history from "app/res/network/diagnostics" and reports it as a
 * list of WifiDiagnostic entries. The reply is a JSON array of points. In each point, "x" is a
 * time in epoch milliseconds and "y" is the signal strength.
 */
package com.cyrifen.client.sdk.d.hubrequest;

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

public class GetHubWifiDiagnosticsRequest extends HubRequest<List<WifiDiagnostic>> {

    private static final String TAG = "GetHubWifiDiagnosticsHubRequest";

    @Override
    public void execute() {

        HttpManager.execute(new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {

            @Override
            public void onComplete(String id, String raw) {

                Logger.d(TAG, "onProcessSuccess() " + raw);

                List<WifiDiagnostic> diagnostics = new ArrayList<>();

                try {

                    // If the array or any point fails to parse, the entries read so far are kept
                    // and still passed to notifySuccess. A reply that is not an array yields an
                    // empty list.
                    JSONArray ary = new JSONArray(raw);

                    for (int i = 0; i < ary.length(); i++) {

                        JSONObject data = ary.getJSONObject(i);

                        long time = data.getLong("x");
                        int strength = data.getInt("y");

                        WifiDiagnostic d = new WifiDiagnostic();

                        // For example, the point {"x":1500,"y":-60} becomes 1.5 seconds after the
                        // epoch with strength -60. Mode is always set to 0.
                        d.time = Instant.ofEpochMilli(time);
                        d.signalStrength = strength;
                        d.mode = 0;

                        diagnostics.add(d);
                    }
                } catch (Exception ignore) {

                }

                GetHubWifiDiagnosticsRequest.this.notifySuccess(diagnostics);
            }

            @Override
            public void onError(int code) {

                Logger.d(TAG, "onProcessError() ");

                notifyError(code);
            }
        }), transport, "app/res/network/diagnostics"));
    }
}
