/*
 * Renames a Google Home account after the scheduled delay, and the account the integration manager
 * returns becomes the result. Each caught exception maps to one code: 3001 for disabled, 3000 for
 * an unknown account, 3010 for an invalid name and 3011 for a duplicate name.
 */
package com.cyrifen.client.sdk.task.integration;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.integration.IntegrationManager;
import com.cyrifen.client.sdk.integration.ManagedAccount;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

/**
 * Calls setGoogleHomeAccountName with an account id and the new name and resolves with the
 * returned account.
 */
public class SetGoogleHomeAccountName extends BaseRequest<IntegrationAccount> {
    private final String accountId;
    private final String name;

    public SetGoogleHomeAccountName(DemoHub client, String accountId, String name) {
        super(client);
        this.accountId = accountId;
        this.name = name;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                // Any caught exception leaves the try before succeed runs, so the request settles
                // with exactly one code and never with both a result and an error.
                succeed(client.getIntegration().setGoogleHomeAccountName(accountId, name));
            } catch (IntegrationManager.GoogleHomeDisabledException e) {
                fail(3001);
            } catch (IntegrationManager.AccountNotFoundException e) {
                fail(3000);
            } catch (ManagedAccount.InvalidNameException e) {
                fail(3010);
            } catch (ManagedAccount.DuplicateNameException e) {
                fail(3011);
            }
        });
    }
}
