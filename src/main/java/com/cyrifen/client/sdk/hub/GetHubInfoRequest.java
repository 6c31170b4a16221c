/*
 * Completes, after the delay scheduleAfterDelay applies, with whatever the demo hub's getHubInfo
 * returns at that moment rather than when execute was called.
 */
package com.cyrifen.client.sdk.hub;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.hub.HubInfo;

public class GetHubInfoRequest extends BaseRequest<HubInfo> {

    public GetHubInfoRequest(DemoHub client) {
        super(client);
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> succeed(client.getHubInfo()));
    }
}
