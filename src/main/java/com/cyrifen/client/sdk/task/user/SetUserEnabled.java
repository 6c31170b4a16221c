/*
 * Enables or disables a user after the scheduled delay and resolves with that user's model, built
 * after the change. An unknown user id fails with 18, the only code this task passes to fail,
 * since the lookup is the only failure it catches.
 */
package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.User;

public class SetUserEnabled extends BaseRequest<User> {
    private final String userId;
    private final boolean enabled;

    public SetUserEnabled(DemoHub demoHub, String userId, boolean enabled) {
        super(demoHub);
        this.userId = userId;
        this.enabled = enabled;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                DemoUser user = client.getUser(userId);
                user.setEnabled(enabled);
                succeed(user.toUser());
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            }
        });
    }
}
