package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.demo.phone.SmartPhone;
import com.cyrifen.client.sdk.model.user.User;

/**
 * Creates an admin user named userId through createAdminUser and resolves with that user's model.
 */
public class GetUser extends BaseRequest<User> {
    private final String userId;

    public GetUser(DemoHub demoHub, String userId) {
        super(demoHub);
        this.userId = userId;
    }

    @Override
    public void execute() {
        schedule2(() -> {
            try {
                // Lookup failures use the 605x codes. An invalid phone met during the lookup or
                // the conversion maps to 6018.
                succeed(client.createAdminUser(userId).toUser());
            } catch (DemoUser.UserNotFoundException e) {
                fail(6051);
            } catch (DemoUser.UserConflictException e) {
                fail(6052);
            } catch (DemoUser.UserForbiddenException e) {
                fail(6050);
            } catch (SmartPhone.InvalidPhoneException e) {
                fail(6018);
            }
        });
    }
}
