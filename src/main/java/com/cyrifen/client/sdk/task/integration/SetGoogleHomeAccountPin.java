package com.cyrifen.client.sdk.task.integration;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.integration.IntegrationManager;
import com.cyrifen.client.sdk.integration.ManagedAccount;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

/**
 * Sets the pin of a Google Home account and resolves
 * with the account that setGoogleHomeAccountPin returns.
 */
public class SetGoogleHomeAccountPin extends BaseRequest<IntegrationAccount> {
    private final String accountId;
    private final String pin;

    public SetGoogleHomeAccountPin(DemoHub client, String accountId, String pin) {
        super(client);
        this.accountId = accountId;
        this.pin = pin;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                succeed(client.getIntegration().setGoogleHomeAccountPin(accountId, pin));
            } catch (IntegrationManager.GoogleHomeDisabledException e) {
                fail(3001);
            } catch (IntegrationManager.AccountNotFoundException e) {
                fail(3000);
            } catch (ManagedAccount.InvalidPinException e) {
                // A rejected pin surfaces as 3012, the same invalid-PIN code that create
                // uses.
                fail(3012);
            }
        });
    }
}
