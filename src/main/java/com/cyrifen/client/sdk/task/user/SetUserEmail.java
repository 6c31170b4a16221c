/*
 * A delayed task that finds a user by id, sets that user's email and resolves with the user's
 * model; lookup, update and conversion share one try, so the first exception picks the failure
 * code.
 */
package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.User;

/**
 * Sets a user's email and resolves with the user's model.
 */
public class SetUserEmail extends BaseRequest<User> {
    private final String userId;
    private final String email;

    public SetUserEmail(DemoHub client, String userId, String email) {
        super(client);
        this.userId = userId;
        this.email = email;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                // A missing user fails with 18 before setEmail runs, so the email is never
                // checked.
                DemoUser user = client.getUser(userId);
                // An email that setEmail rejects (InvalidEmailException) maps to
                // 6012.
                user.setEmail(email);
                // toUser is called only after setEmail returns without throwing.
                succeed(user.toUser());
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            } catch (DemoUser.InvalidEmailException e) {
                fail(6012);
            }
        });
    }
}
