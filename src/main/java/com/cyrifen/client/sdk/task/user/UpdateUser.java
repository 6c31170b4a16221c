package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.User;

/**
 * Passes the old password (userId) and the new one (userName) to the current user's setPassword.
 */
public class UpdateUser extends BaseRequest<User> {
    private final String userId;
    private final String userName;

    public UpdateUser(DemoHub demoHub, String userId, String userName) {
        super(demoHub);
        this.userId = userId;
        this.userName = userName;
    }

    @Override
    public void execute() {
        schedule2(() -> {
            try {
                DemoUser user = client.getMyUser();
                user.setPassword(userId, userName);
                succeed(user.toUser());
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            } catch (DemoUser.UserCreateException e) {
                // 6011 and 6015 separate a create failure from an update failure; 18 means there
                // is no current user.
                fail(6011);
            } catch (DemoUser.UserUpdateException e) {
                fail(6015);
            }
        });
    }
}
