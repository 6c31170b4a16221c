package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.demo.phone.SmartPhone;
import com.cyrifen.client.sdk.model.user.User;

/**
 * Creates an admin user through createAdminUser and resolves with that user's model.
 */
public class CreateAdminUser extends BaseRequest<User> {
    private final String name;

    public CreateAdminUser(DemoHub demoHub, String name) {
        super(demoHub);
        this.name = name;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                // Rejected names use the 605x codes. An invalid phone met during the lookup or
                // the conversion maps to 6018.
                succeed(client.createAdminUser(name).toUser());
            } catch (DemoUser.NameTooLongException e) {
                fail(6051);
            } catch (DemoUser.InvalidNameException e) {
                fail(6052);
            } catch (DemoUser.NameTooShortException e) {
                fail(6050);
            } catch (SmartPhone.InvalidPhoneException e) {
                fail(6018);
            }
        });
    }
}
