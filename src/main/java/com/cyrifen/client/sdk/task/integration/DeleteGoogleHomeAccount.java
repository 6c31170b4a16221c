/*
 * Deletes one Google Home account by id after the scheduled delay and passes the list that
 * deleteGoogleHomeAccount returns straight to succeed. A disabled Google Home fails with 3001 and
 * an unknown account id with 3000.
 */
package com.cyrifen.client.sdk.task.integration;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.integration.IntegrationManager;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

import java.util.List;

/**
 * Deletes a Google Home account and resolves with the remaining accounts from
 * deleteGoogleHomeAccount.
 */
public class DeleteGoogleHomeAccount extends BaseRequest<List<IntegrationAccount>> {
    private final String accountId;

    public DeleteGoogleHomeAccount(DemoHub client, String accountId) {
        super(client);
        this.accountId = accountId;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                succeed(client.getIntegration().deleteGoogleHomeAccount(accountId));
            } catch (IntegrationManager.GoogleHomeDisabledException e) {
                fail(3001);
            } catch (IntegrationManager.AccountNotFoundException e) {
                // An id that matches no account fails with 3000, the same not-found code the other
                // account tasks use.
                fail(3000);
            }
        });
    }
}
