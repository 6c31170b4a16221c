/*
 * Renames the hub through "app/res/base/edit", using the same path and body as
 * SetHubInfoNameRequest but within the HotspotRequest hierarchy. It then runs a
 * GetHubInfoHotspotRequest built from this request to read the hub back. Progress from the edit is
 * ignored, and edit errors go to notifyError with the hub's code.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.hub.HubInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SetHotspotNameRequest extends HotspotRequest<HubInfo> {

    private static final String TAG = "SetHubInfoNameHotspotRequest";

    private final String name;

    public SetHotspotNameRequest(String name) {

        this.name = name;
    }

    private void sendRequest() {

        JSONObject params = new JSONObject();

        try {

            // org.json leaves a null name out of the body, giving {}.
            params.put("name", name);
        } catch (JSONException ignore) {

        }

        String body = params.toString();

        HttpManager.execute(new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {

            @Override
            public void onComplete(String id, String raw) {

                Logger.d(TAG, "onProcessSuccess() " + raw);

                // The edit reply is only logged. The next step is the read-back built from this
                // request.
                new GetHubInfoHotspotRequest(SetHotspotNameRequest.this).execute();
            }

            @Override
            public void onProgress(String id, String tag, int code, String message) {

                // IGNORED
            }

            @Override
            public void onError(int code) {

                Logger.d(TAG, "onProcessError() ");

                notifyError(code);
            }
        }), transport, "app/res/base/edit", body));
    }

    @Override
    public void execute() {

        sendRequest();
    }
}
