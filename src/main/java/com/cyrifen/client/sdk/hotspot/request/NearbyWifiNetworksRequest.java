/*
 * Asks the hub to scan for nearby Wi-Fi networks and reports the SSIDs it sees as WifiNetwork
 * objects. execute() sends an empty body to hub/scan through a SessionRequest2 handed to
 * HttpManager. onComplete turns each element of the JSON array reply into a network with only its
 * ssid set, onError passes the process error on, and progress updates are dropped.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.hub.WifiNetwork;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NearbyWifiNetworksRequest extends HotspotRequest<List<WifiNetwork>> {
    private static final String TAG = "GetNearbyWifiNetworksHotspotRequest";

    /**
     * Executes hub Nearby Wi-Fi networks
     * <p>
     * hub/scan
     * <p>
     * Local
     */
    @Override
    public void execute() {
        SessionRequest2 httpRequest = new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {
            @Override
            public void onError(int error) {
                Logger.d(TAG, "onProcessError() ");
                notifyError(error);
            }

            @Override
            public void onComplete(String status, String result) {
                Logger.d(TAG, "onProcessSuccess() " + result);
                List<WifiNetwork> networks = new ArrayList<WifiNetwork>();
                try {
                    JSONArray resultJson = new JSONArray(result);
                    for (int i = 0; i < resultJson.length(); i++) {
                        // Each array element is taken as one SSID; duplicates are kept as separate
                        // entries and no sorting is done.
                        String item = resultJson.getString(i);
                        WifiNetwork network = new WifiNetwork();
                        network.ssid = item;
                        networks.add(network);
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed whole fails with 4.
                    notifyError(4);
                    // Returning here keeps the partly built list from also being sent as a success
                    // after the error.
                    return;
                }
                notifySuccess(networks);
            }

            @Override
            public void onProgress(String status, String processId, int progress, String message) {
                // Ignore progress updates
            }
        }), transport, "hub/scan", "");
        HttpManager.execute(httpRequest);
    }

}
