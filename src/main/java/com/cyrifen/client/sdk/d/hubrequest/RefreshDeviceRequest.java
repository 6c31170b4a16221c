/*
 * Refreshes one device in two steps. It first posts deviceId with refresh set to true to
 * app/res/devices/edit. Only when that process completes does it start a GetDeviceRequest for the
 * same id, so this request's final result comes from that follow-up call rather than from the edit
 * response. Errors and progress from the edit call are passed on as received.
 */
package com.cyrifen.client.sdk.d.hubrequest;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.device.Device;

public class RefreshDeviceRequest extends HubRequest<Device> {

    private static final String TAG = "StartDeviceRefreshHubRequest";

    private final String deviceId;

    public RefreshDeviceRequest(String device) {
        deviceId = device;
    }

    @Override
    public void execute() {
        JsonBuilder p = new JsonBuilder();
        p.put("deviceId", deviceId);
        p.put("refresh", true);

        SdkProcess process = ProcessManager.createProcess(new SdkProcess.ProcessCallback() {
            @Override
            public void onError(int error) {
                Logger.debug(TAG, "onProcessError() ");
                notifyError(error);
            }

            @Override
            public void onComplete(String processId, String result) {
                // Completing the edit call does not finish this request. The chained
                // GetDeviceRequest gets this request as its first argument and runs for the same
                // deviceId.
                Logger.debug(TAG, "onProcessSuccess() " + result);
                (new GetDeviceRequest(RefreshDeviceRequest.this, deviceId)).execute();
            }

            @Override
            public void onProgress(String processId, String result, int progress, String message) {
                Logger.debug(TAG, "onProcessSuccess() " + result);
                // Progress is passed on without a value.
                notifyProgress(progress, null);
            }
        });

        HttpManager.execute(new SessionRequest2(process, transport, "app/res/devices/edit", p.toString()));
    }
}
