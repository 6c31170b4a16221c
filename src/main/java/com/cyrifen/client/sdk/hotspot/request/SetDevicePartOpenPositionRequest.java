/*
 * Sets one of a device's three part-open slots and then refreshes the device. execute() maps the
 * index to a slot key and sends deviceId with that key set to true to app/res/devices/edit. On
 * completion it passes control to a GetDeviceHotspotRequest built from this request and the device
 * id, and process errors are forwarded unchanged.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.device.Device;

public class SetDevicePartOpenPositionRequest extends HotspotRequest<Device> {

    private static final String TAG = "SetDevicePartOpenPositionHotspotRequest";
    private final String deviceId;
    private final int index;

    public SetDevicePartOpenPositionRequest(String deviceId, int index) {
        this.deviceId = deviceId;
        this.index = index;
    }

    /**
     * Executes lock part open position setting / device fetching
     * <p>
     * app/res/devices/edit
     * <p>
     * {
     * "partOpenSet1": true,
     * "deviceId": ""
     * }
     * or
     * {
     * "partOpenSet2": true,
     * "deviceId": ""
     * }
     * or
     * {
     * "partOpenSet3": true,
     * "deviceId": ""
     * }
     * <p>
     * Local
     */
    @Override
    public void execute() {
        JsonBuilder basicPayload = new JsonBuilder();
        basicPayload.put("deviceId", deviceId);

        String key;

        // Indexes 5, 6 and 7 map to slots 1, 2 and 3, so index 7 sends {"partOpenSet3": true}. Any
        // other index reports error 1410 and sends nothing.
        switch (index) {
            case 5:
                key = "partOpenSet1";
                break;
            case 6:
                key = "partOpenSet2";
                break;
            case 7:
                key = "partOpenSet3";
                break;
            default:
                // This error is reported synchronously from execute(), before the transport is
                // used, so the listener runs on the caller's thread.
                notifyError(1410);
                return;
        }

        // The slot flag is always true, so this request has no way to clear a slot.
        basicPayload.put(key, true);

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
                // No success is reported here; the outcome comes from the device fetch built from
                // this request.
                new GetDeviceHotspotRequest(SetDevicePartOpenPositionRequest.this, deviceId).execute();
            }
        }), transport, "app/res/devices/edit", payload);
        HttpManager.execute(httpRequest);
    }

}
