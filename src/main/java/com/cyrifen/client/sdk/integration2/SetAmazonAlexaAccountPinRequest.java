/*
 * Changes the PIN of an existing Alexa account through the integration manager, from a task passed
 * to scheduleAfterDelay, and completes with the account the call returns.
 */
package com.cyrifen.client.sdk.integration2;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.integration.IntegrationManager;
import com.cyrifen.client.sdk.integration.ManagedAccount;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

public class SetAmazonAlexaAccountPinRequest extends BaseRequest<IntegrationAccount> {

    private final String accountId;
    private final String pin;

    public SetAmazonAlexaAccountPinRequest(DemoHub client, String accountId, String pin) {
        super(client);

        this.accountId = accountId;
        this.pin = pin;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {
            try {
                // The codes are 3000 for an unknown id, 3012 for an invalid PIN and 3001 when
                // Alexa is disabled. Unlike the rename request, this request maps no name codes.
                succeed(client.getIntegration().setAmazonAlexaAccountPin(accountId, pin));
            } catch (IntegrationManager.AccountNotFoundException e) {
                fail(3000);
            } catch (ManagedAccount.InvalidPinException e) {
                fail(3012);
            } catch (IntegrationManager.AmazonAlexaDisabledException e) {
                fail(3001);
            }
        });
    }
}
