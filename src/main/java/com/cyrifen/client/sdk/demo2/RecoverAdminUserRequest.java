package com.cyrifen.client.sdk.demo2;

import com.cyrifen.client.sdk.SddException;
import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.User;
import com.cyrifen.client.sdk.request.DemoHubRequest;

/**
 * Sets a new password for the user with this name once the email and recovery answer match, and
 * resolves with that user's model. Fails as GetAdminUserRecoveryQuestionRequest does for the name
 * and email, with 6102 for a wrong answer and 6011 for an invalid new password.
 */
public class RecoverAdminUserRequest extends DemoHubRequest<User> {

    public RecoverAdminUserRequest(DemoHub client, String userName, String email, String answer, String newPassword) {
        super(client, 18, hub -> {
            DemoUser user = GetAdminUserRecoveryQuestionRequest.findRecoveryUser(hub, userName, email);
            if (!user.hasRecoveryAnswer(answer)) {
                throw new SddException(6102);
            }
            try {
                user.resetPassword(newPassword);
            } catch (DemoUser.InvalidPasswordException e) {
                throw new SddException(6011);
            }
            return user.toUser();
        });
    }
}
