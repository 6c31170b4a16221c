package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.User;

/**
 * Passes userId and userName to the current user's update and does not look userId up on the hub.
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
        schedule(() -> {
            try {
                DemoUser user = client.getCurrentUser();
                user.update(userId, userName);
                succeed(user.toModel());
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            } catch (DemoUser.UserCreateException e) {
                // 6015 and 6011 separate a create failure from an update failure; 18 means there
                // is no current user.
                fail(6015);
            } catch (DemoUser.UserUpdateException e) {
                fail(6011);
            }
        });
    }
}
