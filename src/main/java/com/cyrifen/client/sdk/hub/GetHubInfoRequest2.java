package com.cyrifen.client.sdk.hub;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.hub.HubInfo;

public class GetHubInfoRequest2 extends BaseRequest<HubInfo> {

    private final String hubId;

    public GetHubInfoRequest2(DemoHub client, String hubId) {
        super(client);
        this.hubId = hubId;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                // The name is set before the hub info is read, so the returned info carries it. A
                // rejected name fails with 2001 (too short), 2002 (too long) or 2003 (invalid),
                // and no info is returned.
                client.setName(hubId);
                succeed(client.getHubInfo());
            } catch (DemoHub.NameTooLongException e) {
                fail(2002);
            } catch (DemoHub.NameTooShortException e) {
                fail(2001);
            } catch (DemoHub.InvalidNameException e) {
                fail(2003);
            }
        });
    }
}
