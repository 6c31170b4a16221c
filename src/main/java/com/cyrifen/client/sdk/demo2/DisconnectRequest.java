package com.cyrifen.client.sdk.demo2;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;

/**
 * There is no real link to close, so disconnecting succeeds after the usual delay.
 */
public class DisconnectRequest extends BaseRequest<Void> {

    public DisconnectRequest(DemoHub client) {
        super(client);
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> succeed(null));
    }
}
