/*
 * Turns the pin requirement on or off after the scheduled delay and resolves with the account that
 * setGoogleHomeAccountPinRequired returns. An unknown account id fails with 3000 and a disabled
 * Google Home with 3001.
 */
package com.cyrifen.client.sdk.task.integration;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.integration.IntegrationManager;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

/**
 * Sets whether a Google Home account requires its pin. Unlike the other
 * account tasks, no pin is passed.
 */
public class SetGoogleHomeAccountPinRequired extends BaseRequest<IntegrationAccount> {
    private final String accountId;
    private final boolean pinRequired;

    public SetGoogleHomeAccountPinRequired(DemoHub client, String accountId, boolean pinRequired) {
        super(client);
        this.accountId = accountId;
        this.pinRequired = pinRequired;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                // Only the not-found and disabled failures are caught here, because no name or pin
                // is passed that could be rejected.
                succeed(client.getIntegration().setGoogleHomeAccountPinRequired(accountId, pinRequired));
            } catch (IntegrationManager.AccountNotFoundException e) {
                fail(3000);
            } catch (IntegrationManager.GoogleHomeDisabledException e) {
                fail(3001);
            }
        });
    }
}
