/*
 * Marks one of three part-open positions of a device as set through "app/res/devices/edit". It
 * then reads the device back with a GetDeviceRequest built from this request. It follows the same
 * 5 to 7 index rule and 1410 error as SetDevicePartOpenIconRequest, but sends a fixed true instead
 * of a caller value.
 */
package com.cyrifen.client.sdk.d.hubrequest;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.device.Device;

public class SetDevicePartOpenPositionRequest extends HubRequest<Device> {

    private static final String TAG = "SetDevicePartOpenPositionHubRequest";

    private final String deviceId;
    private final int partIndex;

    public SetDevicePartOpenPositionRequest(String deviceId, int partIndex) {

        this.deviceId = deviceId;
        this.partIndex = partIndex;
    }

    @Override
    public void execute() {

        JsonBuilder bldr = new JsonBuilder();

        bldr.put("deviceId", deviceId);

        String key;

        // For example, partIndex 5 sends {"deviceId":...,"partOpenSet1":true}, while index 4 or 8
        // fails with 1410 before sending.
        if (partIndex == 5) {

            key = "partOpenSet1";
        } else if (partIndex == 6) {

            key = "partOpenSet2";
        } else if (partIndex == 7) {

            key = "partOpenSet3";
        } else {

            notifyError(1410);
            return;
        }

        // The value is always true, so the key alone selects what changes.
        bldr.put(key, true);

        String body = bldr.toString();

        HttpManager.execute(new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {

            @Override
            public void onComplete(String id, String raw) {

                Logger.d(TAG, "onProcessSuccess() " + raw);

                new GetDeviceRequest(SetDevicePartOpenPositionRequest.this, deviceId).execute();
            }

            @Override
            public void onError(int code) {

                Logger.d(TAG, "onProcessError() ");

                notifyError(code);
            }
        }), transport, "app/res/devices/edit", body));
    }
}
