/*
 * Deletes an Alexa account by id through the integration manager, from a task passed to
 * scheduleAfterDelay, and completes with the list that call returns.
 */
package com.cyrifen.client.sdk.integration2;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.integration.IntegrationManager;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

import java.util.List;

public class DeleteAmazonAlexaAccountRequest extends BaseRequest<List<IntegrationAccount>> {

    private final String accountId;

    public DeleteAmazonAlexaAccountRequest(DemoHub client, String accountId) {
        super(client);

        this.accountId = accountId;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {
            try {
                // Fails with 3000 when the id is not found and with 3001 when Alexa integration is
                // disabled; the rename and PIN requests use the same codes.
                succeed(client.getIntegration().deleteAmazonAlexaAccount(accountId));
            } catch (IntegrationManager.AccountNotFoundException e) {
                fail(3000);
            } catch (IntegrationManager.AmazonAlexaDisabledException e) {
                fail(3001);
            }
        });
    }
}
