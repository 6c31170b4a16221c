package com.cyrifen.client.sdk.demo2;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;

/**
 * The demo hotspot is always in reach, so connecting succeeds after the usual delay.
 */
public class ConnectRequest extends BaseRequest<Void> {

    public ConnectRequest(DemoHub client) {
        super(client);
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> succeed(null));
    }
}
