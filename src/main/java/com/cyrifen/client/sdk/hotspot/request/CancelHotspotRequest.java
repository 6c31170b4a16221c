package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;

/**
 * Cancels a current rest/ process
 */
public class CancelHotspotRequest extends HotspotRequest<Void>
{
    private static final String TAG = "CancelHotspotRequest";
    private String processId;

    public CancelHotspotRequest(String processId)
    {
        this.processId = processId;
    }

    /**
     * Posts a cancel flag for this process to the process endpoint. Success and error are only
     * logged, so the listener hears from this request neither way.
     */
    @Override
    public void execute()
    {
        JsonBuilder json = new JsonBuilder();
        json.put("cancel", true);
        HttpManager.execute(new SessionRequest2(new SessionRequest2.SessionRequestCallback()
        {
            @Override
            public void onSuccess(String response)
            {
                Logger.d(TAG, "onSuccess()");
            }

            @Override
            public void onError(String processId, int errorCode)
            {
                Logger.d(TAG, "onError() " +errorCode);
            }
        }, processId, transport, "app/res/process", json.toString()));
    }
}
