package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.device.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches every device on the hub: a device fetch that names no device.
 */
public class GetDevicesRequest extends HotspotRequest<List<Device>>
{
    private static final String TAG = "GetDevicesHotspotRequest";

    public GetDevicesRequest()
    {
    }

    /**
     * Reads a device list, {"devices": [...]}, as both this fetch and the hub's device messages
     * carry it.
     */
    public static List<Device> parseDevices(String json) throws JSONException
    {
        JSONArray devicesJSON = new JSONObject(json).getJSONArray("devices");
        List<Device> devices = new ArrayList<Device>();
        for (int i = 0; i < devicesJSON.length(); i++)
        {
            devices.add(SdkUtils.parseDevice(devicesJSON.getJSONObject(i)));
        }
        return devices;
    }

    /**
     * app/res/devices/fetch with an empty object; the reply holds a "devices" array. One entry
     * that does not parse fails the whole fetch with 4.
     */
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
            public void onComplete(String stage, String output)
            {
                Logger.d(TAG, "onProcessSuccess() " + output);
                try
                {
                    notifySuccess(parseDevices(output));
                }
                catch (JSONException e)
                {
                    notifyError(4);
                }
            }
        });
        HttpManager.execute(new SessionRequest2(process, transport, "app/res/devices/fetch", new JsonBuilder().toString()));
    }
}
