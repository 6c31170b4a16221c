/*
 * Renames a user after the scheduled delay and resolves with that user's model. Instead of calling
 * fail inside each catch, the catches record a code and a single fail call after the try reports
 * it.
 */
package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.User;

/**
 * Calls setName with name on the user found by userId and resolves with that user's model.
 */
public class SetUserName extends BaseRequest<User> {
    private final String userId;
    private final String name;

    public SetUserName(DemoHub client, String userId, String name) {
        super(client);
        this.userId = userId;
        this.name = name;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            int errorCode = 6050;
            try {
                DemoUser user = client.getUser(userId);
                user.setName(name);
                succeed(user.toUser());
                // Returning here keeps the shared fail call below from running after a success.
                return;
            } catch (DemoHub.UserNotFoundException e) {
                errorCode = 18;
            } catch (DemoUser.NameTooLongException e) {
                errorCode = 6051;
            } catch (DemoUser.InvalidNameException e) {
                errorCode = 6052;
            } catch (DemoUser.NameTooShortException e) {
                errorCode = 6050;
            }

            // This line is reached only through a catch, and each catch sets errorCode; for
            // example, a NameTooLongException leaves 6051 here.
            fail(errorCode);
        });
    }
}
