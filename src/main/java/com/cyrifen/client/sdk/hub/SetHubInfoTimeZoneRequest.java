package com.cyrifen.client.sdk.hub;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.hub.HubInfo;

import java.util.TimeZone;

public class SetHubInfoTimeZoneRequest extends BaseRequest<HubInfo> {

    private final TimeZone timeZone;

    public SetHubInfoTimeZoneRequest(DemoHub client, TimeZone timeZone) {
        super(client);
        this.timeZone = timeZone;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            // The zone is set before the hub info is read, so the returned info carries it.
            client.setTimeZone(timeZone);
            succeed(client.getHubInfo());
        });
    }
}
