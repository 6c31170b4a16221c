/*
 * Starts a base update by posting a body with no fields to app/res/base/update through a
 * SessionRequest2. On completion it reads the integer version field from the response and combines
 * it with the fixed values 1 and 5 into a FirmwareVersion. It then reports that object's string
 * form as the result. Errors and progress from the process are passed on as received.
 */
package com.cyrifen.client.sdk.d.hubrequest;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.FirmwareVersion;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;

import org.json.JSONObject;

public class UpdateHubRequest extends HubRequest<String> {

    private static final String TAG = "StartUpdateHubRequest";

    public UpdateHubRequest() {
    }

    @Override
    public void execute() {

        JsonBuilder p = new JsonBuilder();

        SdkProcess process = ProcessManager.createProcess(new SdkProcess.ProcessCallback() {
            @Override
            public void onError(int error) {
                Logger.debug(TAG, "onProcessError() ");
                notifyError(error);
            }

            @Override
            public void onComplete(String processId, String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing or non-integer version, or response text that is not JSON, lands
                    // in the catch below and is reported as error 34.
                    int version = json.getInt("version");

                    // For example, version 42 gives FirmwareVersion(1, 5, 42); only the third
                    // value comes from the response.
                    FirmwareVersion firmware = new FirmwareVersion(1, 5, version);

                    notifySuccess(firmware.toString());
                }
                catch (Exception e) {
                    e.printStackTrace();
                    notifyError(34);
                }

            }

            @Override
            public void onProgress(String processId, String result, int progress, String message) {
                Logger.debug(TAG, "onProcessSuccess() " + result);
                notifyProgress(progress, null);
            }
        });

        HttpManager.execute(new SessionRequest2(process, transport, "app/res/base/update", p.toString()));

    }
}
