package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.device.Device;

public class SetDevicePartOpenIconRequest extends HotspotRequest<Device> {

    private static final String TAG = "GetDeviceHotspotRequest";
    private final String deviceId;
    private final int index;
    private final int iconId;

    public SetDevicePartOpenIconRequest(String deviceId, int index, int iconId) {
        this.deviceId = deviceId;
        this.index = index;
        this.iconId = iconId;
    }

    /**
     * Executes device part open icon setting / device fetching
     * <p>
     * app/res/devices/edit
     * <p>
     * {
     * "partOpenIcon1": 0,
     * "deviceId": ""
     * }
     * or
     * {
     * "partOpenIcon2": 0,
     * "deviceId": ""
     * }
     * or
     * {
     * "partOpenIcon3": 0,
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

        // Indexes 5, 6 and 7 map to slots 1, 2 and 3. Index 6 with icon 2 sends {"partOpenIcon2":
        // 2}. Any other index reports error 1410 and sends nothing.
        switch (index) {
            case 5:
                key = "partOpenIcon1";
                break;
            case 6:
                key = "partOpenIcon2";
                break;
            case 7:
                key = "partOpenIcon3";
                break;
            default:
                notifyError(1410);
                return;
        }

        // The icon id is sent as given, with no range check here.
        basicPayload.put(key, iconId);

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
                // The edit response is only logged; the Device comes from a follow-up
                // GetDeviceHotspotRequest built from this request.
                new GetDeviceHotspotRequest(SetDevicePartOpenIconRequest.this, deviceId).execute();
            }
        }), transport, "app/res/devices/edit", payload);
        HttpManager.execute(httpRequest);
    }

}
