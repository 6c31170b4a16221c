package com.cyrifen.client.sdk.integration2;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.integration.IntegrationManager;
import com.cyrifen.client.sdk.integration.ManagedAccount;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

/**
 * Completes with the account returned by createAmazonAlexaAccount for the given id and secret.
 */
public class GetIntegrationAccountRequest extends BaseRequest<IntegrationAccount> {

    private final String accountId;
    private final String accountSecret;

    public GetIntegrationAccountRequest(DemoHub client, String accountId, String accountSecret) {
        super(client);

        this.accountId = accountId;
        this.accountSecret = accountSecret;
    }

    @Override
    public void execute() {

        schedule2(() -> {
            try {
                // The codes are 3011 duplicate name, 3012 invalid PIN and 3010 invalid account
                // name. 3001 means the Alexa integration is disabled, the same code every account
                // request here uses.
                succeed(client.getIntegration().createAmazonAlexaAccount(accountId, accountSecret));
            } catch (ManagedAccount.DuplicateNameException e) {
                fail(3011);
            } catch (ManagedAccount.InvalidPinException e) {
                fail(3012);
            } catch (ManagedAccount.InvalidNameException e) {
                fail(3010);
            } catch (IntegrationManager.AmazonAlexaDisabledException e) {
                fail(3001);
            }
        });
    }
}
