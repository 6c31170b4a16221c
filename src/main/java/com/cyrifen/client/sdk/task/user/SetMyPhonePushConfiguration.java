/*
 * Runs after scheduleAfterDelay, reads the hub's own phone through getMyUserPhone, converts it
 * with toPhone and passes it to succeed; each run ends in either succeed or fail.
 */
package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.Phone;

/**
 * Resolves with the hub's current phone model and maps lookup errors to 18 and 6016, as
 * GetCurrentPhone does.
 */
public class SetMyPhonePushConfiguration extends BaseRequest<Phone> {
    private final String token;

    public SetMyPhonePushConfiguration(DemoHub demoHub, String token) {
        super(demoHub);
        this.token = token;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                // If getMyUserPhone throws, toPhone and succeed are skipped, so the failure code
                // is the only outcome.
                succeed(client.getMyUserPhone().toPhone());
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            } catch (DemoUser.PhoneLookupException e) {
                fail(6016);
            }
        });
    }
}
