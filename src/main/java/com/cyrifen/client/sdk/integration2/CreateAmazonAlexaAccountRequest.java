/*
 * Creates an Alexa account through the hub's integration manager, from a task passed to
 * scheduleAfterDelay, and maps each failure type to a fixed numeric code.
 */
package com.cyrifen.client.sdk.integration2;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.integration.IntegrationManager;
import com.cyrifen.client.sdk.integration.ManagedAccount;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

/**
 * Completes with the account returned by createAmazonAlexaAccount for the given name and PIN.
 */
public class CreateAmazonAlexaAccountRequest extends BaseRequest<IntegrationAccount> {

    /**
     * Name and PIN are passed to the integration manager unchanged; this class makes no check of
     * its own.
     */
    private final String name;
    private final String pin;

    public CreateAmazonAlexaAccountRequest(DemoHub client, String name, String pin) {
        super(client);

        this.name = name;
        this.pin = pin;
    }

    @Override
    public void execute() {

        scheduleAfterDelay(() -> {
            try {
                // The codes are 3010 for an invalid name, 3011 for a duplicate name, 3012 for an
                // invalid PIN, and 3001 when Alexa integration is disabled. The rename and PIN
                // requests use these same numbers.
                succeed(client.getIntegration().createAmazonAlexaAccount(name, pin));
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
