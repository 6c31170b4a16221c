/*
 * Renames the hub through "app/res/base/edit", then reads the hub back with GetHubInfoRequest.
 * That request shares this request's callback and transport, so the caller receives a fresh
 * HubInfo. Progress from the edit is dropped, while progress from the read-back does reach the
 * callback.
 */
package com.cyrifen.client.sdk.d.hubrequest;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.hub.HubInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SetHubInfoNameRequest extends HubRequest<HubInfo> {

    private static final String TAG = "SetHubInfoNameHubRequest";

    private final String name;

    public SetHubInfoNameRequest(String name) {

        this.name = name;
    }

    private void sendRequest() {

        JSONObject params = new JSONObject();

        try {

            // With org.json, putting a null name leaves the key out, so the body becomes {}.
            params.put("name", name);
        } catch (JSONException ignore) {

        }

        String body = params.toString();

        HttpManager.execute(new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {

            @Override
            public void onComplete(String id, String raw) {

                Logger.d(TAG, "onProcessSuccess() " + raw);

                new GetHubInfoRequest(SetHubInfoNameRequest.this).execute();
            }

            @Override
            public void onProgress(String id, String tag, int code, String message) {

                // IGNORED
            }

            @Override
            public void onError(int code) {

                Logger.d(TAG, "onProcessError() ");

                // Edit failures pass their code on unchanged, and no read-back runs.
                notifyError(code);
            }
        }), transport, "app/res/base/edit", body));
    }

    @Override
    public void execute() {

        sendRequest();
    }
}
