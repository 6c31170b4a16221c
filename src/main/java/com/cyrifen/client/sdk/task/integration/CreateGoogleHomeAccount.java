package com.cyrifen.client.sdk.task.integration;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.integration.IntegrationManager;
import com.cyrifen.client.sdk.integration.ManagedAccount;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

/**
 * Creates a Google Home account from a name and pin and resolves with the account that
 * createGoogleHomeAccount returns.
 */
public class CreateGoogleHomeAccount extends BaseRequest<IntegrationAccount> {
    private final String name;
    private final String pin;

    public CreateGoogleHomeAccount(DemoHub client, String name, String pin) {
        super(client);
        this.name = name;
        this.pin = pin;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                // Each manager exception gets its own code. Any other exception is not turned into
                // a failure code here.
                succeed(client.getIntegration().createGoogleHomeAccount(name, pin));
            } catch (IntegrationManager.GoogleHomeDisabledException e) {
                // 3001 marks disabled Google Home in every integration task; DeleteLanApiAccount
                // reuses it for a disabled LAN API.
                fail(3001);
            } catch (ManagedAccount.InvalidNameException e) {
                fail(3010);
            } catch (ManagedAccount.DuplicateNameException e) {
                fail(3011);
            } catch (ManagedAccount.InvalidPinException e) {
                fail(3012);
            }
        });
    }
}
