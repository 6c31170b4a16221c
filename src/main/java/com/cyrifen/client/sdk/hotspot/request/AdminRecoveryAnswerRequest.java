/*
 * Builds a JSON body from the three fields and wraps a callback in a process from ProcessManager.
 * It hands both, with this request's transport, to HttpManager as a session request to the
 * recovery answer path. The hub's reply reaches the callback: an error code goes straight to
 * notifyError, and any completion is reported as success.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;

/**
 * Checks an admin user's answer to the password recovery question. A correct answer completes with
 * true; the hub fails a wrong one with its error code (603, an incorrect security answer).
 */
public class AdminRecoveryAnswerRequest extends HotspotRequest<Boolean>
{
    private static final String TAG = "AdminRecoveryAnswerHotspotRequest";

    private final String userName;
    private final String userId;
    private final String securityAnswer;

    public AdminRecoveryAnswerRequest(String userName, String userId, String securityAnswer)
    {
        this.userName = userName;
        this.userId = userId;
        this.securityAnswer = securityAnswer;
    }

    /**
     * app/res/recovery/answer
     * <p>
     * { "userName": "", "userId": "", "securityAnswer": "" }
     */
    @Override
    public void execute()
    {
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("userName", userName);
        jsonBuilder.put("userId", userId);
        jsonBuilder.put("securityAnswer", securityAnswer);
        String requestData = jsonBuilder.toString();

        final SdkProcess process = ProcessManager.createProcess(new SdkProcess.ProcessCallback()
        {
            @Override
            public void onError(int errorCode)
            {
                Logger.d(TAG, "onProcessError() ");
                // Codes from the process pass through unchanged, so a wrong answer reaches the
                // listener as the hub's own code.
                notifyError(errorCode);
            }

            @Override
            public void onComplete(String stage, String output)
            {
                Logger.d(TAG, "onProcessSuccess() " + output);
                // The reply text is only logged; whatever it holds, completion counts as an
                // accepted answer, so the result is always true.
                notifySuccess(true);
            }
        });
        // Sent over whatever transport this request holds when execute runs.
        HttpManager.execute(new SessionRequest2(process, transport, "app/res/recovery/answer", requestData));
    }
}
