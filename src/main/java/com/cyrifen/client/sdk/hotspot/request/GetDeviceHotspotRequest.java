/*
 * Fetches one device by id from the hub and reports it as a parsed Device. execute sends the id in
 * a JSON body to the device fetch endpoint. The process callback reads the devices array from the
 * reply and hands its first entry to SdkUtils.parseDevice. An empty array fails with code 20, a
 * reply that cannot be parsed fails with code 4, and process errors pass through. The two-argument
 * constructor lets another request chain into this one by borrowing its listener and transport, so
 * the fetched device reaches the first caller.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.device.Device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceHotspotRequest extends HotspotRequest<Device>
{
    /**
     * Requests that change a device use this constructor to re-read it, and the result goes to the
     * source request's listener.
     */
    public GetDeviceHotspotRequest(HotspotRequest from, String deviceId)
    {
        this.deviceId = deviceId;

        // copy context from source
        this.setListener(from.listener);
        this.setTransport(from.transport);
    }

    /**
     * execute hands the transport field to the session request, so with this constructor the
     * transport needs to be set before execute runs.
     */
    public GetDeviceHotspotRequest(String deviceId)
    {
        this.deviceId = deviceId;
    }

    private static final String TAG = "GetDeviceHotspotRequest";

    private final String deviceId;

    @Override
    public void execute()
    {
        // Create the JSON request body
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("deviceId", deviceId);
        String requestBody = jsonBuilder.toString();

        final SdkProcess process = ProcessManager.createProcess(new SdkProcess.ProcessCallback()
        {
            @Override
            public void onError(int errorCode)
            {
                Logger.d(TAG, "onProcessError() ");
                notifyError(errorCode);
            }

            @Override
            public void onComplete(String stage, String output)
            {
                Logger.d(TAG, "onProcessSuccess() " + output);
                try
                {
                    JSONObject response = new JSONObject(output);
                    JSONArray devicesJSON = response.getJSONArray("devices");

                    // Only the first entry is used; any further devices in the array are ignored.
                    if (devicesJSON.length() > 0)
                    {
                        JSONObject deviceJSON = devicesJSON.getJSONObject(0);
                        final Device device = SdkUtils.parseDevice(deviceJSON);

                        notifySuccess(device);
                    }
                    else
                    {
                        notifyError(20);
                    }
                }
                catch (JSONException e)
                {
                    Logger.d(TAG, "Exception: " + e.toString());
                    e.printStackTrace();
                    notifyError(4);
                }
            }
        });
        HttpManager.execute(new SessionRequest2(process, transport, "app/res/devices/fetch", requestBody));
    }
}
