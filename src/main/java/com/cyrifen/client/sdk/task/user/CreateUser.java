package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.User;

/**
 * Creates a user through the current user and resolves with the current user's model after the
 * create.
 */
public class CreateUser extends BaseRequest<User> {
    private final String userName;
    private final String password;
    private final String email;

    public CreateUser(DemoHub demoHub, String userName, String password, String email) {
        super(demoHub);
        this.userName = userName;
        this.password = password;
        this.email = email;
    }

    @Override
    public void execute() {
        schedule(() -> {
            try {
                DemoUser user = client.getCurrentUser();
                // A missing current user (18) is reported before create runs; phone errors raised
                // during create map to 6012 to 6014.
                user.create(userName, password, email);
                succeed(user.toModel());
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            } catch (DemoUser.PhoneNotFoundException e) {
                fail(6012);
            } catch (DemoUser.PhoneInvalidException e) {
                fail(6013);
            } catch (DemoUser.PhoneConflictException e) {
                fail(6014);
            }
        });
    }
}
