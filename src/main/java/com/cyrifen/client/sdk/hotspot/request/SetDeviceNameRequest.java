/*
 * Renames a device and then fetches it again. execute() sends deviceId and the new name to
 * app/res/devices/edit through SessionRequest2 and HttpManager. On completion it starts a
 * GetDeviceHotspotRequest built from this request and the device id, and on failure it forwards
 * the process error code.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.device.Device;

public class SetDeviceNameRequest extends HotspotRequest<Device> {

    private static final String TAG = "GetDeviceHotspotRequest";
    private final String deviceId;
    private final String name;

    public SetDeviceNameRequest(String deviceId, String name) {
        this.deviceId = deviceId;
        this.name = name;
    }

    /**
     * Executes device name setting / device fetching
     * <p>
     * app/res/devices/edit
     * <p>
     * {
     * "name": "",
     * "deviceId": ""
     * }
     * <p>
     * Local
     */
    @Override
    public void execute() {
        JsonBuilder basicPayload = new JsonBuilder();
        basicPayload.put("deviceId", deviceId);
        // The name is sent as given, with no length or empty check here.
        basicPayload.put("name", name);

        String payload = basicPayload.toString();
        SessionRequest2 httpRequest = new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {
            @Override
            public void onError(int error) {
                Logger.d(TAG, "onProcessError() ");
                notifyError(error);
            }

            @Override
            public void onComplete(String status, String result) {
                Logger.d(TAG, "onProcessSuccess() " + result);
                // The edit reply is only logged; this request does not call notifySuccess itself,
                // leaving the outcome to the device fetch.
                new GetDeviceHotspotRequest(SetDeviceNameRequest.this, deviceId).execute();
            }
        }), transport, "app/res/devices/edit", payload);
        HttpManager.execute(httpRequest);
    }

}
