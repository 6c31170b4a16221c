/*
 * Deletes one phone of a user after the scheduled delay and passes the list returned by
 * deletePhone straight to succeed, with no conversion step. An unknown user fails with 18 and a
 * failed phone lookup with 6016.
 */
package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.Phone;

import java.util.List;

/**
 * Deletes one phone of a user through deletePhone and resolves with the
 * remaining phones.
 */
public class DeleteUserPhone extends BaseRequest<List<Phone>> {
    private final String userId;
    private final String phoneId;

    public DeleteUserPhone(DemoHub client, String userId, String phoneId) {
        super(client);
        this.userId = userId;
        this.phoneId = phoneId;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                // getUser runs first, so a missing user reports 18 before the phone id is checked.
                succeed(client.getUser(userId).deletePhone(phoneId));
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            } catch (DemoUser.PhoneLookupException e) {
                fail(6016);
            }
        });
    }
}
