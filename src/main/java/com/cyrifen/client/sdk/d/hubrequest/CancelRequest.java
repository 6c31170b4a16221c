package com.cyrifen.client.sdk.d.hubrequest;

import com.cyrifen.client.sdk.hotspot.request.CancelHotspotRequest;
import com.cyrifen.client.sdk.hotspot.request.HotspotRequest;

/**
 * Cancels a running process on a legacy hub, the same way a hotspot request is cancelled.
 */
public class CancelRequest extends HubRequest<Void> {

    private final String requestId;

    public CancelRequest(String requestId) {

        this.requestId = requestId;
    }

    @Override
    public void execute() {

        HotspotRequest<Void> cancel = new CancelHotspotRequest(requestId);

        cancel.setTransport(transport);

        cancel.execute();
    }
}
