package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.User;

/**
 * Sets a phone name on a user and resolves with the user's model, not a phone model.
 */
public class SetPhoneName extends BaseRequest<User> {
    private final String userId;
    private final String phoneName;

    public SetPhoneName(DemoHub client, String userId, String phoneName) {
        super(client);
        this.userId = userId;
        this.phoneName = phoneName;
    }

    @Override
    public void execute() {
        schedule(() -> {
            try {
                DemoUser user = client.getUser(userId);
                // setPhoneName takes no phone id. A PhoneNotFoundException from this user maps to
                // 6012.
                user.setPhoneName(phoneName);
                succeed(user.toModel());
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            } catch (DemoUser.PhoneNotFoundException e) {
                fail(6012);
            }
        });
    }
}
