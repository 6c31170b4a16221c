package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.User;

/**
 * Passes the old password and the new one to the current user's setPassword.
 */
public class SetMyUserPassword extends BaseRequest<User> {
    private final String oldPassword;
    private final String newPassword;

    public SetMyUserPassword(DemoHub demoHub, String oldPassword, String newPassword) {
        super(demoHub);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                DemoUser user = client.getMyUser();
                user.setPassword(oldPassword, newPassword);
                succeed(user.toUser());
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            } catch (DemoUser.InvalidPasswordException e) {
                // 6011 and 6015 separate an invalid new password from a wrong old one; 18 means
                // there is no current user.
                fail(6011);
            } catch (DemoUser.WrongPasswordException e) {
                fail(6015);
            }
        });
    }
}
