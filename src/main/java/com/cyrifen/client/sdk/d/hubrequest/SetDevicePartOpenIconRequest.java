/*
 * Writes a position value under one of three part-open icon keys of a device through
 * "app/res/devices/edit". It then reads the device back with a GetDeviceRequest built from this
 * request.
 */
package com.cyrifen.client.sdk.d.hubrequest;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.device.Device;

public class SetDevicePartOpenIconRequest extends HubRequest<Device> {

    /**
     * Shares its log tag with SetDeviceNameRequest, so the tag alone does not tell their log lines
     * apart.
     */
    private static final String TAG = "GetDeviceHubRequest";

    private final String deviceId;
    private final int iconIndex;
    private final int position;

    public SetDevicePartOpenIconRequest(String deviceId, int iconIndex, int position) {

        this.deviceId = deviceId;
        this.iconIndex = iconIndex;
        this.position = position;
    }

    @Override
    public void execute() {

        JsonBuilder bldr = new JsonBuilder();

        bldr.put("deviceId", deviceId);

        String key;

        // Only indexes 5, 6 and 7 are valid, mapping to partOpenIcon1 to partOpenIcon3. For
        // example, iconIndex 6 with position 2 sends {"deviceId":...,"partOpenIcon2":2}.
        if (iconIndex == 5) {

            key = "partOpenIcon1";
        } else if (iconIndex == 6) {

            key = "partOpenIcon2";
        } else if (iconIndex == 7) {

            key = "partOpenIcon3";
        } else {

            // Any other index fails with error 1410 and returns before anything is sent, so no
            // read-back runs.
            notifyError(1410);
            return;
        }

        bldr.put(key, position);

        String body = bldr.toString();

        HttpManager.execute(new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {

            @Override
            public void onComplete(String id, String raw) {

                Logger.d(TAG, "onProcessSuccess() " + raw);

                new GetDeviceRequest(SetDevicePartOpenIconRequest.this, deviceId).execute();
            }

            @Override
            public void onError(int code) {

                Logger.d(TAG, "onProcessError() ");

                // A hub error is passed on unchanged, and no read-back follows.
                notifyError(code);
            }
        }), transport, "app/res/devices/edit", body));
    }
}
