package com.cyrifen.client.sdk.task.integration;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.integration.IntegrationManager;
import com.cyrifen.client.sdk.integration.ManagedAccount;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

/**
 * Sets the pin of a Google Home account (accountName is its id, password the pin) and resolves
 * with the account that setGoogleHomeAccountPin returns.
 */
public class DeleteIntegrationAccount extends BaseRequest<IntegrationAccount> {
    private final String accountName;
    private final String password;

    public DeleteIntegrationAccount(DemoHub client, String accountName, String password) {
        super(client);
        this.accountName = accountName;
        this.password = password;
    }

    @Override
    public void execute() {
        schedule2(() -> {
            try {
                succeed(client.getIntegration().setGoogleHomeAccountPin(accountName, password));
            } catch (IntegrationManager.GoogleHomeDisabledException e) {
                fail(3001);
            } catch (IntegrationManager.AccountNotFoundException e) {
                fail(3000);
            } catch (ManagedAccount.InvalidPinException e) {
                // A rejected password surfaces as 3012, the same invalid-PIN code that create
                // uses.
                fail(3012);
            }
        });
    }
}
