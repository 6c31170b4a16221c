/*
 * Reads the hub's base information and reports it as a filled HubInfo. execute posts an empty body
 * to the base info endpoint. Progress from the process is forwarded to the listener with its
 * percentage and an empty Gson object. On completion the named fields of the reply are copied into
 * a new HubInfo. Fields read with getString are required, so if any is absent the whole request
 * fails with code 4, while fields read with optString fall back to empty. The constructor that
 * takes another request lets a request that has just changed the hub chain into this read and
 * deliver the result to its own listener.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.google.gson.JsonObject;
import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.hub.HubInfo;

import org.json.JSONObject;

public class GetHubInfoHotspotRequest extends HotspotRequest<HubInfo>
{
    public GetHubInfoHotspotRequest()
    {
    }

    public GetHubInfoHotspotRequest(HotspotRequest from)
    {
        // copy context from source
        setListener(from.listener);
        setTransport(from.transport);
    }

    private static final String TAG = "GetHubInfoHotspotRequest";

    @Override
    public void execute()
    {
        final SdkProcess process = ProcessManager.createProcess(new SdkProcess.ProcessCallback()
        {
            @Override
            public void onError(int errorCode)
            {
                Logger.d(TAG, "onProcessError() ");
                notifyError(errorCode);
            }

            @Override
            public void onProgress(String stage, String message, int percentComplete, String debugInfo)
            {
                Logger.d(TAG, "onProcessProgress() ");

                // No progress detail is passed on; the object carries no fields.
                JsonObject data = new JsonObject();
                notifyProgress(percentComplete, data);
            }

            @Override
            public void onComplete(String stage, String output)
            {
                Logger.d(TAG, "onProcessSuccess() " + output);
                // A reply that cannot be parsed whole fails with 4.
                final HubInfo hubInfo = new HubInfo();
                try
                {
                    JSONObject json = new JSONObject(output);

                    hubInfo.name = json.getString("Hub Name");
                    hubInfo.hotspotSSID = json.getString("AP Name");
                    // substring(3) throws for an SSID shorter than three characters, and the catch
                    // turns that into code 4 like any parse failure.
                    hubInfo.serialNumber = hubInfo.hotspotSSID.substring(3);  // SSID without its 3-character prefix
                    // hubId is not read from the reply; it comes from the session key of the
                    // transport in use.
                    hubInfo.hubId = transport.getSessionKey();
                    hubInfo.version = json.getString("Hub Version");
                    hubInfo.hardwareVersion = json.optString("Hub Firmware");
                    hubInfo.timeZone = SdkUtils.timeZoneFor(json.getString("Timezone"));
                    hubInfo.savedWifiNetwork = json.optString("Saved Network");
                    // extra fields
                    hubInfo.ipAddress = json.optString("IP Address");
                    hubInfo.macAddress = json.optString("MAC Address");
                    hubInfo.wifiSignal = json.optString("Wi-Fi Signal");

                    // currentNetwork is not read from the reply; it repeats the hotspot SSID.
                    hubInfo.currentNetwork = hubInfo.hotspotSSID;
                }
                catch (Exception e)
                {
                    notifyError(4);
                    return;
                }
                // Success is sent only after every field is set, so the listener never receives a
                // half-filled HubInfo.
                notifySuccess(hubInfo);
            }
        });
        HttpManager.execute(new SessionRequest2(process, transport, "app/res/base/info", ""));
    }
}
