package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.SmartPhone;
import com.cyrifen.client.sdk.model.user.Phone;

/**
 * Adds a phone with the given name to a user through createPhone and resolves with its model.
 */
public class CreateUserPhone extends BaseRequest<Phone> {
    private final String userId;
    private final String name;

    public CreateUserPhone(DemoHub client, String userId, String name) {
        super(client);
        this.userId = userId;
        this.name = name;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                succeed(client.getUser(userId).createPhone(name).toPhone());
            } catch (DemoHub.UserNotFoundException e) {
                // DemoHub's not-found maps to 18. CreateAdminUser maps DemoUser's to 6051
                // instead.
                fail(18);
            } catch (SmartPhone.InvalidPhoneException e) {
                fail(6018);
            }
        });
    }
}
