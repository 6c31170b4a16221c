package com.dordato.ipclibrary.sdk;

import android.text.TextUtils;

import com.ivyio.sdk.IvyIoSdkJni;
import com.ivyio.sdk.Response;
import com.dordato.ipclibrary.common.Logs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends JSON commands to a device through the SDK.
 */
public class CmdHelper {
    /**
     * Blocks until the device answers or 30 seconds pass. The reply is parsed only on success; a
     * reply that is not JSON leaves json null.
     */
    public static SDKResponse sendCmd(int handle, int cmd, String json) {
        Response response = new Response();
        SDKResponse sdkResponse = new SDKResponse();
        sdkResponse.result = IvyIoSdkJni.sendCommand(handle, cmd, json, response, 30 * 1000);
        Logs.d("sendCmd cmd=" + cmd + ",result=" + sdkResponse.result);
        if (sdkResponse.result == 0 && !TextUtils.isEmpty(response.resp)) {
            try {
                sdkResponse.json = new JSONObject(response.resp);
            } catch (JSONException e) {
                Logs.e("sendCmd cmd=" + cmd + ": reply is not JSON: " + response.resp);
            }
        }
        return sdkResponse;
    }
}
