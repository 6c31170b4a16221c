/*
 * Writes one advanced device parameter to "app/res/devices/edit" and reports the parameter back on
 * success. The parameter's code selects the JSON key, and its value is sent under that key. A null
 * parameter or an unknown code fails with error 1412 before anything is sent. Unlike the other
 * device edits, no read-back follows: the success result comes from the parameter sent, not from
 * the hub's reply.
 */
package com.cyrifen.client.sdk.d.hubrequest;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedParameter;

public class SetDeviceAdvancedParameterRequest extends HubRequest<DeviceAdvancedParameter> {

    private static final String TAG = "SetDeviceAdvancedParameterHubRequest";

    private final String deviceId;

    private final DeviceAdvancedParameter parameter;

    public SetDeviceAdvancedParameterRequest(String deviceId, DeviceAdvancedParameter parameter) {

        this.deviceId = deviceId;
        this.parameter = parameter;
    }

    @Override
    public void execute() {

        // Checked first because the switch below dereferences the parameter.
        if (parameter == null) {

            notifyError(1412);
            return;
        }

        JsonBuilder bldr = new JsonBuilder();

        bldr.put("deviceId", deviceId);

        String key;
        int value;

        // Only codes 0 to 3 and 16 map to keys. For example, code 1 with value 30 gives
        // {"deviceId":...,"parameterAutoCloseTime":30}, while code 4 ends with error 1412.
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

        bldr.put(key, value);

        String body = bldr.toString();

        HttpManager.execute(new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {

            @Override
            public void onComplete(String id, String raw) {

                Logger.d(TAG, "onProcessSuccess() " + raw);

                // The result is SdkUtils.copyParameter applied to the parameter this request was
                // built with, whatever the reply contains.
                SetDeviceAdvancedParameterRequest.this.notifySuccess(SdkUtils.copyParameter(parameter));
            }

            @Override
            public void onError(int code) {

                Logger.d(TAG, "onProcessError() ");

                notifyError(code);
            }
        }), transport, "app/res/devices/edit", body));
    }
}
