package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.HotspotConnection;
import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.callback.RequestCallback;
import com.cyrifen.client.sdk.model.hub.HubInfo;

/**
 * The authentication phase of a hotspot connect: a first signed request over the new session (a
 * hub info read), which the hub answers only when the session's signatures check out. Succeeds
 * with the hotspot connection; progress and errors of the read pass through.
 */
public class HubRequest extends HotspotRequest<HotspotConnection>
{
    public HubRequest()
    {
    }

    @Override
    public void execute()
    {
        HotspotRequest<HubInfo> request = new GetHubInfoHotspotRequest();
        request.setTransport(transport);
        request.setListener(new RequestCallback<HubInfo>()
        {
            @Override
            public void onSuccess(HubInfo hubInfo)
            {
                notifySuccess(SddSdk.getInstance().getHotspotConnection());
            }

            @Override
            public void onError(int errorCode)
            {
                notifyError(errorCode);
            }

            @Override
            public void onProgress(int state, Object data)
            {
                notifyProgress(state, data);
            }
        });
        request.execute();
    }
}
