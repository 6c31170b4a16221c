/*
 * Renames an existing Alexa account through the integration manager, from a task passed to
 * scheduleAfterDelay, and completes with the account the call returns.
 */
package com.cyrifen.client.sdk.integration2;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.integration.IntegrationManager;
import com.cyrifen.client.sdk.integration.ManagedAccount;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

public class SetAmazonAlexaAccountNameRequest extends BaseRequest<IntegrationAccount> {

    private final String accountId;
    private final String name;

    public SetAmazonAlexaAccountNameRequest(DemoHub client, String accountId, String name) {
        super(client);

        this.accountId = accountId;
        this.name = name;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {
            try {
                // The codes are 3000 for an unknown id, 3011 for a duplicate name, 3010 for an
                // invalid name and 3001 when Alexa is disabled. The create request maps the name
                // errors to the same numbers, so clients can share one code table.
                succeed(client.getIntegration().setAmazonAlexaAccountName(accountId, name));
            } catch (IntegrationManager.AccountNotFoundException e) {
                fail(3000);
            } catch (ManagedAccount.DuplicateNameException e) {
                fail(3011);
            } catch (ManagedAccount.InvalidNameException e) {
                fail(3010);
            } catch (IntegrationManager.AmazonAlexaDisabledException e) {
                fail(3001);
            }
        });
    }
}
