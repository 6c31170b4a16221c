/*
 * Renames the demo hub and completes with the hub info read after the change, or fails with a code
 * chosen by the exception that setName throws.
 */
package com.cyrifen.client.sdk.hub;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.hub.HubInfo;

public class SetHubInfoNameRequest extends BaseRequest<HubInfo> {

    private final String name;

    public SetHubInfoNameRequest(DemoHub client, String name) {
        super(client);
        this.name = name;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                // If setName throws, getHubInfo is skipped. The codes are 2001 for a name that is
                // too short, 2002 for too long and 2003 for invalid.
                client.setName(name);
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
