package com.cyrifen.client.sdk.task.lan;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.integration.IntegrationManager;
import com.cyrifen.client.sdk.integration.LanApi;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.integration.LanApiInfo;

/**
 * Deletes one LAN API account, then resolves with the LAN API info held by the
 * integration manager.
 */
public class DeleteLanApiAccount extends BaseRequest<LanApiInfo> {
    private final String accountId;

    public DeleteLanApiAccount(DemoHub demoHub, String accountId) {
        super(demoHub);
        this.accountId = accountId;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                // getLanApiInfo takes no account id, so the delete has to run before it.
                client.getIntegration().deleteIntegrationLanApiAccount(accountId);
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
