/*
 * Writes one advanced setting of a device and reports it back once the hub accepts it. execute()
 * checks the parameter, maps its code to the JSON key the edit endpoint expects, and sends
 * deviceId plus that key with the parameter's value to app/res/devices/edit. On completion the
 * listener gets a copy of the parameter from SdkUtils.copyParameter, not a value read back from
 * the device. Process errors are forwarded unchanged.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedParameter;

public class SetDeviceAdvancedParameterRequest extends HotspotRequest<DeviceAdvancedParameter> {
    private static final String TAG = "SetDeviceAdvancedParameterHotspotRequest";
    private final String deviceId;
    private final DeviceAdvancedParameter parameter;

    public SetDeviceAdvancedParameterRequest(String deviceId, DeviceAdvancedParameter parameter) {
        this.deviceId = deviceId;
        this.parameter = parameter;
    }

    /**
     * Executes device advanced parameter setting
     * <p>
     * app/res/devices/edit
     * <p>
     * {
     * "deviceId": "",
     * "parameterLightTime": 0
     * }
     * or
     * {
     * "deviceId": "",
     * "parameterAutoCloseTime": 0
     * }
     * or
     * {
     * "deviceId": "",
     * "parameterPEAutoCloseTime": 0
     * }
     * or
     * {
     * "deviceId": "",
     * "parameterAuxOutputTime": 0
     * }
     * or
     * {
     * "deviceId": "",
     * "triggerMode": 0
     * }
     * <p>
     * Local
     */
    @Override
    public void execute() {
        // A null parameter fails with 1412 before anything is sent, the same code an unknown
        // parameter code gets; the listener is called on the thread that called execute().
        if (parameter == null) {
            notifyError(1412);
            return;
        }

        JsonBuilder basicPayload = new JsonBuilder();
        basicPayload.put("deviceId", deviceId);

        String key;
        int value;

        // Codes 0 to 3 and 16 are accepted: code 2 with value 30 adds "parameterPEAutoCloseTime":
        // 30 next to deviceId. Any other code, such as 4, reports 1412 and returns without a
        // request.
        switch (parameter.code) {
            case 0:
                key = "parameterLightTime";
                value = parameter.value;
                break;
            case 1:
                key = "parameterAutoCloseTime";
                value = parameter.value;
                break;
            case 2:
                key = "parameterPEAutoCloseTime";
                value = parameter.value;
                break;
            case 3:
                key = "parameterAuxOutputTime";
                value = parameter.value;
                break;
            case 16:
                key = "triggerMode";
                value = parameter.value;
                break;
            default:
                notifyError(1412);
                return;
        }

        // Exactly one setting goes out per request.
        basicPayload.put(key, value);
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
                // The copy is made when the reply arrives, so a change to the caller's parameter
                // between execute() and completion shows up in the reported value though not in
                // what was sent.
                notifySuccess(SdkUtils.copyParameter(parameter));
            }
        }), transport, "app/res/devices/edit", payload);
        HttpManager.execute(httpRequest);
    }

}
