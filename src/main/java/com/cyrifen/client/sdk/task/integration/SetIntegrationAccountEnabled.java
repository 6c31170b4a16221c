package com.cyrifen.client.sdk.task.integration;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.integration.IntegrationManager;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

/**
 * Enables or disables an integration account by name. Unlike the other account tasks, no password
 * is passed.
 */
public class SetIntegrationAccountEnabled extends BaseRequest<IntegrationAccount> {
    private final String accountName;
    private final boolean enabled;

    public SetIntegrationAccountEnabled(DemoHub client, String accountName, boolean enabled) {
        super(client);
        this.accountName = accountName;
        this.enabled = enabled;
    }

    @Override
    public void execute() {
        schedule(() -> {
            try {
                // Not-found is caught before disabled here, the reverse of the other tasks. The
                // codes are still 3000 and 3001.
                succeed(client.getIntegrationManager().setAccountEnabled(accountName, enabled));
            } catch (IntegrationManager.AccountNotFoundException e) {
                fail(3000);
            } catch (IntegrationManager.GoogleHomeDisabledException e) {
                fail(3001);
            }
        });
    }
}
