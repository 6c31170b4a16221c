package com.cyrifen.client.sdk.task.lan;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.integration.IntegrationManager;
import com.cyrifen.client.sdk.integration.LanApi;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.integration.LanApiInfo;

/**
 * Deletes one LAN API account (hubId is its id), then resolves with the LAN API info held by the
 * integration manager.
 */
public class FetchLanApiInfo extends BaseRequest<LanApiInfo> {
    private final String hubId;

    public FetchLanApiInfo(DemoHub demoHub, String hubId) {
        super(demoHub);
        this.hubId = hubId;
    }

    @Override
    public void execute() {
        schedule2(() -> {
            try {
                // getLanApiInfo takes no hub id, so the load for hubId has to run before it.
                client.getIntegration().deleteIntegrationLanApiAccount(hubId);
                succeed(client.getIntegration().getLanApiInfo());
            } catch (IntegrationManager.LanApiDisabledException e) {
                fail(3001);
            } catch (LanApi.LanApiAccountNotFoundException e) {
                // The LAN account and disabled cases reuse the integration-account codes 3000 and
                // 3001.
                fail(3000);
            }
        });
    }
}
