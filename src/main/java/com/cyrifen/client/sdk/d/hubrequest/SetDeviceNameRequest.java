/*
 * Renames one device with a body holding only its deviceId and the new name, e.g.
 * {"deviceId":"d1","name":"Gate"}. An edit failure goes straight to the callback with the hub's
 * code. On success, the edit reply is only logged before the read-back starts.
 */
package com.cyrifen.client.sdk.d.hubrequest;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.device.Device;

/**
 * Sends the device name to the edit endpoint, then reports the device as read back by
 * GetDeviceRequest.
 */
public class SetDeviceNameRequest extends HubRequest<Device> {

    private static final String TAG = "GetDeviceHubRequest";

    private final String deviceId;
    private final String deviceName;

    public SetDeviceNameRequest(String deviceId, String deviceName) {

        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    @Override
    public void execute() {

        JsonBuilder bldr = new JsonBuilder();

        bldr.put("deviceId", deviceId);
        // Nothing checks the name before it is sent, unlike the index checks in the part-open
        // requests.
        bldr.put("name", deviceName);

        String body = bldr.toString();

        HttpManager.execute(new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {

            @Override
            public void onComplete(String id, String raw) {

                Logger.d(TAG, "onProcessSuccess() " + raw);

                // The read-back is built from this request and the same deviceId, so it targets
                // the device that was just renamed.
                new GetDeviceRequest(SetDeviceNameRequest.this, deviceId).execute();
            }

            @Override
            public void onError(int code) {

                Logger.d(TAG, "onProcessError() ");

                notifyError(code);
            }
        }), transport, "app/res/devices/edit", body));
    }
}
