/*
 * Asks the hub whether password recovery is turned on for a named user and reports the answer as a
 * Boolean. execute puts the user name into a JSON body, creates a process whose callback will read
 * the reply, and posts the body with that process to the recovery user endpoint. On completion the
 * passwordRecovery flag of the reply goes to notifySuccess. A reply that is not JSON, or lacks a
 * boolean under that key, fails with code 4. A process error code is passed through unchanged.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAdminUserRecoveryEnabledHotspotRequest extends HotspotRequest<Boolean>
{
    private static final String TAG = "GetAdminUserRecoveryEnabledHotspotRequest";

    private final String userName;

    public GetAdminUserRecoveryEnabledHotspotRequest(String userName)
    {
        this.userName = userName;
    }

    @Override
    public void execute()
    {
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("userName", userName);
        String requestData = jsonBuilder.toString();

        // The process has to exist before the session request is built, because the session
        // request takes it as the receiver of the reply.
        final SdkProcess process = ProcessManager.createProcess(new SdkProcess.ProcessCallback()
        {
            @Override
            public void onError(int errorCode)
            {
                Logger.d(TAG, "onProcessError() ");
                notifyError(errorCode);
            }

            @Override
            public void onComplete(String stage, String output)
            {
                Logger.d(TAG, "onProcessSuccess() " + output);
                try
                {
                    JSONObject json = new JSONObject(output);

                    // Pull out the data to include as the payload
                    boolean recoveryEnabled = json.getBoolean("passwordRecovery");

                    notifySuccess(recoveryEnabled);
                }
                catch (JSONException e)
                {
                    notifyError(4);
                }
            }
        });
        HttpManager.execute(new SessionRequest2(process, transport, "app/res/recovery/user", requestData));
    }
}
