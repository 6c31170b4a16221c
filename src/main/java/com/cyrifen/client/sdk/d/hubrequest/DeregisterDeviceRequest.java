/*
 * Asks the server to deregister one device. execute() posts a JSON body holding only deviceId to
 * app/res/devices/deregister through a SessionRequest2 run by HttpManager. The process callback
 * created here passes errors and progress on through notifyError and notifyProgress. On completion
 * the response body is only logged and success is reported with a null result, so callers learn
 * only that the call finished.
 */
package com.cyrifen.client.sdk.d.hubrequest;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.device.OpenerDevice;

public class DeregisterDeviceRequest extends HubRequest<OpenerDevice> {

    private static final String TAG = "StartDeviceDeregisterHubRequest";

    private final String deviceId;

    public DeregisterDeviceRequest(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void execute() {
        final JsonBuilder p = new JsonBuilder();
        p.put("deviceId", deviceId);

        SdkProcess process = ProcessManager.createProcess(new SdkProcess.ProcessCallback() {
            @Override
            public void onError(int error) {
                Logger.debug(TAG, "onProcessError() ");
                notifyError(error);
            }

            @Override
            public void onComplete(String processId, String result) {
                Logger.debug(TAG, "onProcessSuccess() " + result);
                notifySuccess(null);
            }

            @Override
            public void onProgress(String processId, String result, int progress, String message) {
                Logger.debug(TAG, "onProcessProgress() " + result);
                notifyProgress(progress, null);
            }
        });
        // applyResultId receives the process before the request is handed to HttpManager.
        applyResultId(process);

        HttpManager.execute(new SessionRequest2(process, transport, "app/res/devices/deregister", p.toString()));
    }
}
