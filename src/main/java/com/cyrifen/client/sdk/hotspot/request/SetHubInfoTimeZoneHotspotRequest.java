/*
 * Sets the hub's time zone and then reports the hub's refreshed information. The TimeZone is
 * turned into a city name by SdkUtils.zoneCityName and sent in a JSON body to the base time
 * endpoint. When that process completes, a GetHubInfoHotspotRequest is built from this request so
 * that it shares the listener and transport. Its HubInfo, or its error, is what the listener
 * finally receives. Process error code 3 is reported as 2100, and other codes pass through.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.hub.HubInfo;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SetHubInfoTimeZoneHotspotRequest extends HotspotRequest<HubInfo>
{
    private static final String TAG = "SetHubInfoTimeZoneHotspotRequest";

    private final TimeZone timeZone;

    public SetHubInfoTimeZoneHotspotRequest(TimeZone timeZone)
    {
        this.timeZone = timeZone;
    }

    private void sendRequest()
    {
        final String timeZoneSetting = SdkUtils.zoneCityName(timeZone);

        JSONObject requestJson = new JSONObject();
        try
        {
            // With a literal key and a String value, this put is not expected to throw; the catch
            // only meets the checked exception.
            requestJson.put("timezone", timeZoneSetting);
        }
        catch (JSONException e)
        {
        }
        String requestJsonString = requestJson.toString();

        // do the network work
        final SdkProcess process = ProcessManager.createProcess(new SdkProcess.ProcessCallback()
        {
            @Override
            public void onError(int errorCode)
            {
                Logger.d(TAG, "onProcessError() ");
                // Example: onError(3) reaches the listener as 2100, while onError(4) stays 4.
                if (errorCode == 3)
                {
                    errorCode = 2100;
                }
                notifyError(errorCode);
            }

            // Progress from the set step is dropped, so the listener sees progress only from the
            // follow-up read.
            @Override
            public void onProgress(String stage, String message, int percentComplete, String debugInfo)
            {
                // no-op
            }

            @Override
            public void onComplete(String stage, String output)
            {
                Logger.d(TAG, "onProcessSuccess() " + output);

                // now get the HubInfo since we just set the timezone
                GetHubInfoHotspotRequest getRequest = new GetHubInfoHotspotRequest(SetHubInfoTimeZoneHotspotRequest.this);
                // No success is sent from here; the chained read delivers the only result.
                getRequest.execute();
            }
        });
        HttpManager.execute(new SessionRequest2(process, transport, "app/res/base/time", requestJsonString));
    }

    @Override
    public void execute()
    {
        // All the work, both the call and the follow-up read, happens in sendRequest.
        sendRequest();
    }
}
