package com.cyrifen.client.sdk.demo2;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.User;

/**
 * Sets the password recovery email, question and answer of the
 * current user and resolves with the current user's model after the change.
 */
public class SetMyUserPasswordRecoveryRequest extends BaseRequest<User> {
    private final String email;
    private final String question;
    private final String answer;

    public SetMyUserPasswordRecoveryRequest(DemoHub demoHub, String email, String question, String answer) {
        super(demoHub);
        this.email = email;
        this.question = question;
        this.answer = answer;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                DemoUser user = client.getMyUser();
                // A missing current user (18) is reported before setRecovery runs; its errors map
                // to 6012 to 6014.
                user.setRecovery(email, question, answer);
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
