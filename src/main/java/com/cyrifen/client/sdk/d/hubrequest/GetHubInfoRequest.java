/*
 * Reads the hub's base information over the session transport and turns the JSON reply into a
 * HubInfo for the request callback. execute wraps a process callback, the transport and the
 * "app/res/base/info" path in a SessionRequest2 and hands it to HttpManager; the reply, progress
 * and failures come back through that callback. The hub name and time zone edit requests reuse
 * this class through the copy constructor to read the hub back after a change.
 */
package com.cyrifen.client.sdk.d.hubrequest;

import com.google.gson.JsonObject;
import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.hub.HubInfo;

import org.json.JSONObject;

public class GetHubInfoRequest extends HubRequest<HubInfo> {

    private static final String TAG = "GetHubInfoHubRequest";

    public GetHubInfoRequest() {

    }

    /**
     * Takes over another request's callback and transport, so the read-back reaches that request's
     * caller.
     */
    public GetHubInfoRequest(HubRequest other) {

        setCallback(other.callback);
        setTransport(other.transport);
    }

    @Override
    public void execute() {

        HttpManager.execute(new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {

            @Override
            public void onComplete(String id, String raw) {

                Logger.d(TAG, "onProcessSuccess() " + raw);

                HubInfo info = new HubInfo();

                // Any exception ends parsing, but the partly filled HubInfo is still reported as
                // success. A missing "Timezone", for example, leaves every field after it unset.
                try {

                    JSONObject data = new JSONObject(raw);

                    info.name = data.getString("Hub Name");
                    info.hotspotSSID = data.getString("AP Name");
                    // Drops the first three SSID characters, e.g. "ABC12345" gives "12345".
                    info.serialNumber = info.hotspotSSID.substring(3);
                    info.version = data.getString("Hub Version");
                    info.hardwareVersion = data.optString("Hub Firmware");
                    info.timeZone = SdkUtils.timeZoneFor(data.getString("Timezone"));
                    info.savedWifiNetwork = data.optString("Saved Network");
                    info.ipAddress = data.optString("IP Address");
                    info.macAddress = data.optString("MAC Address");
                    info.wifiSignal = data.optString("Wi-Fi Signal");

                    info.currentNetwork = info.hotspotSSID;
                } catch (Exception ignore) {

                }

                GetHubInfoRequest.this.notifySuccess(info);
            }

            @Override
            public void onProgress(String id, String tag, int code, String message) {

                Logger.d(TAG, "onProcessProgress() ");

                JsonObject result = new JsonObject();

                // Only the code is forwarded, together with an empty result object.
                GetHubInfoRequest.this.notifyProgress(code, result);
            }

            @Override
            public void onError(int code) {

                Logger.d(TAG, "onProcessError() ");

                notifyError(code);
            }
        }), transport, "app/res/base/info", ""));
    }
}
