/*
 * Sets the hub's time zone through "app/res/base/time", then reads the hub back with
 * GetHubInfoRequest. The copied callback and transport deliver the refreshed HubInfo to the
 * caller. The zone is sent as the name SdkUtils.zoneCityName gives for it, and GetHubInfoRequest
 * turns the hub's "Timezone" string back into a zone with SdkUtils.timeZoneFor.
 */
package com.cyrifen.client.sdk.d.hubrequest;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.hub.HubInfo;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SetHubInfoTimeZoneRequest extends HubRequest<HubInfo> {

    private static final String TAG = "SetHubInfoTimeZoneHubRequest";

    private final TimeZone timeZone;

    public SetHubInfoTimeZoneRequest(TimeZone timeZone) {

        this.timeZone = timeZone;
    }

    private void sendRequest() {

        // If the zone name is null, org.json leaves the "timezone" key out and the body is {}.
        String timeZoneId = SdkUtils.zoneCityName(timeZone);

        JSONObject params = new JSONObject();

        try {

            params.put("timezone", timeZoneId);
        } catch (JSONException ignore) {

        }

        String body = params.toString();

        HttpManager.execute(new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {

            @Override
            public void onComplete(String id, String raw) {

                Logger.d(TAG, "onProcessSuccess() " + raw);

                new GetHubInfoRequest(SetHubInfoTimeZoneRequest.this).execute();
            }

            @Override
            public void onProgress(String id, String tag, int code, String message) {

                // IGNORED
            }

            @Override
            public void onError(int code) {

                Logger.d(TAG, "onProcessError() ");

                // Error 3 is reported as 2100 for this request only. Every other code passes
                // through unchanged.
                if (code == 3) {

                    code = 2100;
                }

                notifyError(code);
            }
        }), transport, "app/res/base/time", body));
    }

    @Override
    public void execute() {

        sendRequest();
    }
}
