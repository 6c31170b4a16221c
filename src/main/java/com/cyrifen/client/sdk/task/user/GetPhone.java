package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.SmartPhone;
import com.cyrifen.client.sdk.model.user.Phone;

/**
 * Adds a phone named phoneId to a user through createPhone and resolves with its model.
 */
public class GetPhone extends BaseRequest<Phone> {
    private final String userId;
    private final String phoneId;

    public GetPhone(DemoHub client, String userId, String phoneId) {
        super(client);
        this.userId = userId;
        this.phoneId = phoneId;
    }

    @Override
    public void execute() {
        schedule2(() -> {
            try {
                succeed(client.getUser(userId).createPhone(phoneId).toPhone());
            } catch (DemoHub.UserNotFoundException e) {
                // DemoHub's not-found maps to 18. GetUser maps DemoUser's not-found to 6051
                // instead.
                fail(18);
            } catch (SmartPhone.InvalidPhoneException e) {
                fail(6018);
            }
        });
    }
}
