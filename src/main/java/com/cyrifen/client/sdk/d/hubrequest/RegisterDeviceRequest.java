/*
 * Registers a device from a 16-character code. execute() trims and checks the code, splits it into
 * the two hex fields sent to app/res/devices/register, and turns the response into an OpenerDevice
 * through SdkUtils.parseDevice. Bad input and bad responses are reported through notifyError with
 * fixed codes, and progress is passed on without a value.
 */
package com.cyrifen.client.sdk.d.hubrequest;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.device.OpenerDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceRequest extends HubRequest<OpenerDevice> {

    private static final String TAG = "StartDeviceRegisterHubRequest";

    private final String registrationCode;

    public RegisterDeviceRequest(String code) {
        registrationCode = code;
    }

    @Override
    public void execute() {
        // Trimming means surrounding spaces are ignored; a null code stays null and fails the
        // check below.
        String code = registrationCode != null ? registrationCode.trim() : null;
        // Only the trimmed length is checked, not the characters. For example, " 0123456789ABCDEF
        // " passes, while a 15-character code fails with 1200 before any process or network call
        // is created.
        if (registrationCode == null || code.length() != 16) {
            notifyError(1200);
            return;
        }
        // code holds the serial number (first 8 characters) followed by the password (last 8 characters)

        JsonBuilder p = new JsonBuilder();
        // For the code 0123456789ABCDEF, snHex is 01234567 and pwHex is 89ABCDEF.
        p.put("snHex", code.substring(0, 8));
        p.put("pwHex", code.substring(8, 16));

        SdkProcess process = ProcessManager.createProcess(new SdkProcess.ProcessCallback() {
            @Override
            public void onError(int error) {
                Logger.debug(TAG, "onProcessError() ");
                notifyError(error);
            }

            @Override
            public void onComplete(String processId, String result) {
                Logger.debug(TAG, "onProcessSuccess() " + result);
                try {
                    JSONObject res = new JSONObject(result);
                    // A response holding both type and value with type equal to 0 is reported as
                    // error 1201 instead of being parsed as a device. A non-integer type throws
                    // JSONException and ends in error 4.
                    if (res.has("type") && res.has("value") && res.getInt("type") == 0) {
                        notifyError(1201);
                        return;
                    }
                    OpenerDevice device = (OpenerDevice) SdkUtils.parseDevice(res);
                    notifySuccess(device);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Response text that is not valid JSON also ends here.
                    notifyError(4);
                }
            }

            @Override
            public void onProgress(String processId, String result, int progress, String message) {
                Logger.debug(TAG, "onProcessProgress() " + result);
                notifyProgress(progress, null);
            }
        });

        HttpManager.execute(new SessionRequest2(process, transport, "app/res/devices/register", p.toString()));

    }
}
