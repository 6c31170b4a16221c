/*
 * Fetches the security question for a user named by both user name and email, and reports it as a
 * String. execute puts both values into a JSON body, creates a process whose callback handles the
 * reply, and posts the body with that process to the recovery email endpoint. On completion the
 * securityQuestion string is read from the reply and passed to notifySuccess. An unparsable reply
 * or a missing key yields code 4, while process errors are forwarded with their own code.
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

public class GetAdminUserRecoveryQuestionHotspotRequest extends HotspotRequest<String>
{
    private static final String TAG = "GetAdminUserRecoveryQuestionHotspotRequest";

    private final String userName;
    private final String email;

    public GetAdminUserRecoveryQuestionHotspotRequest(String userName, String email)
    {
        this.userName = userName;
        this.email = email;
    }

    @Override
    public void execute()
    {
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("userName", userName);
        jsonBuilder.put("email", email);
        String requestData = jsonBuilder.toString();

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
                    String recoveryQuestion = json.getString("securityQuestion");

                    // The question text is passed on as the reply gives it, with no trimming or
                    // empty check.
                    notifySuccess(recoveryQuestion);
                }
                catch (JSONException e)
                {
                    notifyError(4);
                }
            }
        });
        HttpManager.execute(new SessionRequest2(process, transport, "app/res/recovery/email", requestData));
    }
}
