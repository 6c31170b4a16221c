/*
 * Asks the hub to delete a device outright, using the delete endpoint, and reports progress, then
 * a null success. execute places the device id in a JSON body and creates a process whose callback
 * forwards progress percentages with no data and passes error codes through unchanged. On
 * completion the callback only logs the reply body. Unlike the plain deregister request, this
 * request does not pass its process to trackRequest.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;

public class StartDeviceForceDeregisterHotspotRequest extends HotspotRequest<Void>
{
    private static final String TAG = "StartDeviceForceDeregisterHotspotRequest";

    private final String deviceId;

    public StartDeviceForceDeregisterHotspotRequest(String deviceId)
    {
        this.deviceId = deviceId;
    }

    @Override
    public void execute()
    {
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("deviceId", deviceId);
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
                Logger.d(TAG, "onProcessProgress() " + message);
                // Progress is passed on with the percentage as the first argument of
                // notifyProgress and no data.
                notifyProgress(percentComplete, null);
            }

            @Override
            public void onComplete(String stage, String output)
            {
                Logger.d(TAG, "onProcessSuccess() " + output);
                // Success carries null; nothing from the reply is parsed or returned.
                notifySuccess(null);
            }
        });

        HttpManager.execute(new SessionRequest2(process, transport, "app/res/devices/delete", jsonString));
    }
}
