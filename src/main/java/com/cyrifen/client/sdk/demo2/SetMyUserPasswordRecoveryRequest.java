package com.cyrifen.client.sdk.demo2;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.User;

/**
 * Sets the password recovery email (userName), question (password) and answer (email) of the
 * current user and resolves with the current user's model after the change.
 */
public class SetMyUserPasswordRecoveryRequest extends BaseRequest<User> {
    private final String userName;
    private final String password;
    private final String email;

    public SetMyUserPasswordRecoveryRequest(DemoHub demoHub, String userName, String password, String email) {
        super(demoHub);
        this.userName = userName;
        this.password = password;
        this.email = email;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                DemoUser user = client.getMyUser();
                // A missing current user (18) is reported before setRecovery runs; its errors map
                // to 6012 to 6014.
                user.setRecovery(userName, password, email);
                succeed(user.toUser());
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            } catch (DemoUser.InvalidEmailException e) {
                fail(6012);
            } catch (DemoUser.InvalidRecoveryQuestionException e) {
                fail(6013);
            } catch (DemoUser.InvalidRecoveryAnswerException e) {
                fail(6014);
            }
        });
    }
}
