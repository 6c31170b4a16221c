/*
 * Asks the hub whether its initial setup is complete and reports a Boolean. execute posts an empty
 * body to the menu endpoint. On completion the callback reads the admin flag inside the completed
 * object of the reply. Any failure while reading, including a missing object or key, is reported
 * as code 1, not the parse code 4 used by the other reads here. The copy constructor lets another
 * request chain into this check with its own listener and transport.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;

import org.json.JSONObject;

public class GetHubSetupHotspotRequest extends HotspotRequest<Boolean>
{
    public GetHubSetupHotspotRequest()
    {
    }

    public GetHubSetupHotspotRequest(HotspotRequest from)
    {
        // copy context from source
        setListener(from.listener);
        setTransport(from.transport);
    }

    private static final String TAG = "GetHubSetupHotspotRequest";

    @Override
    public void execute()
    {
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
                    JSONObject initialSetupJSON = json.getJSONObject("completed");
                    // Example: a reply of {"completed":{"admin":true}} reports true, while a reply
                    // without the completed object goes to the catch and reports 1.
                    boolean isFinished = initialSetupJSON.getBoolean("admin");

                    notifySuccess(isFinished);
                }
                catch (Exception e)
                {
                    notifyError(1);
                }
            }
        });
        HttpManager.execute(new SessionRequest2(process, transport, "app/res/menu", ""));

    }
}
