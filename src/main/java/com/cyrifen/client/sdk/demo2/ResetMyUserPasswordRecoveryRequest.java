/*
 * Runs after the delay that scheduleAfterDelay applies. It fetches the current demo user from the
 * hub, clears its recovery settings and succeeds with that user's User model, or fails with 18
 * when the hub has no current user.
 */
package com.cyrifen.client.sdk.demo2;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.User;
import com.cyrifen.client.sdk.request.BaseRequest;

/**
 * Turns password recovery off for the current user and resolves with the current user's model.
 */
public class ResetMyUserPasswordRecoveryRequest extends BaseRequest<User> {

    public ResetMyUserPasswordRecoveryRequest(DemoHub client) {
        super(client);
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                DemoUser user = client.getMyUser();
                user.resetRecovery();
                succeed(user.toUser());
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            }
        });
    }
}
