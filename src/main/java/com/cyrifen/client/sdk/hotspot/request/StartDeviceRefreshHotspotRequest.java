/*
 * Asks the hub to refresh one device and then reports the device as it reads afterwards. execute
 * sends the device id with a refresh flag set to true to the edit endpoint and forwards progress
 * percentages with no data. When the refresh completes, a GetDeviceHotspotRequest is built from
 * this request so that it shares the listener and transport. That fetch delivers the final Device
 * or its error, while errors from the refresh step itself pass through unchanged.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.device.Device;

public class StartDeviceRefreshHotspotRequest extends HotspotRequest<Device>
{
    private static final String TAG = "StartDeviceRefreshHotspotRequest";

    private final String deviceId;

    public StartDeviceRefreshHotspotRequest(String deviceId)
    {
        this.deviceId = deviceId;
    }

    @Override
    public void execute()
    {
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("deviceId", deviceId);
        jsonBuilder.put("refresh", true);
        String jsonString = jsonBuilder.toString();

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
                Logger.d(TAG, "onProcessSuccess() " + message);
                // Progress is passed on with the percentage as the first argument of
                // notifyProgress.
                notifyProgress(percentComplete, null);
            }

            @Override
            public void onComplete(String stage, String output)
            {
                Logger.d(TAG, "onProcessSuccess() " + output);

                // now that we refreshed the device we re-fetch it
                GetDeviceHotspotRequest getRequest = new GetDeviceHotspotRequest(
                    StartDeviceRefreshHotspotRequest.this,
                    deviceId);
                // This request sends no success of its own. The chained fetch gives the only
                // result the listener gets, including its code 20 for an empty device list.
                getRequest.execute();
            }
        });
        HttpManager.execute(new SessionRequest2(process, transport, "app/res/devices/edit", jsonString));
    }
}
