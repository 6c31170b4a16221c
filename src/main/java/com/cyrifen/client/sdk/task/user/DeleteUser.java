package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.User;

/**
 * Calls setName with userName on the user found by userId and resolves with that user's model.
 */
public class DeleteUser extends BaseRequest<User> {
    private final String userId;
    private final String userName;

    public DeleteUser(DemoHub client, String userId, String userName) {
        super(client);
        this.userId = userId;
        this.userName = userName;
    }

    @Override
    public void execute() {
        schedule2(() -> {
            // This is the starting code. Each catch below sets its own code, and the single fail
            // call after the try reports it.
            int errorCode = 6050;
            try {
                DemoUser user = client.getUser(userId);
                user.setName(userName);
                succeed(user.toUser());
                // Returning here keeps the fail call below from running after a success.
                return;
            } catch (DemoHub.UserNotFoundException e) {
                errorCode = 18;
            } catch (DemoUser.UserNotFoundException e) {
                errorCode = 6051;
            } catch (DemoUser.UserConflictException e) {
                errorCode = 6052;
            } catch (DemoUser.UserForbiddenException e) {
                errorCode = 6050;
            }

            fail(errorCode);
        });
    }
}
