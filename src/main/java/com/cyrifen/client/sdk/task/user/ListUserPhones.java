package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.Phone;

import java.util.List;

/**
 * Deletes one phone (phoneFilter is its id) of a user through deletePhone and resolves with the
 * remaining phones.
 */
public class ListUserPhones extends BaseRequest<List<Phone>> {
    private final String userId;
    private final String phoneFilter;

    public ListUserPhones(DemoHub client, String userId, String phoneFilter) {
        super(client);
        this.userId = userId;
        this.phoneFilter = phoneFilter;
    }

    @Override
    public void execute() {
        schedule2(() -> {
            try {
                succeed(client.getUser(userId).deletePhone(phoneFilter));
            } catch (DemoHub.UserNotFoundException e) {
                // 18 means the hub has no such user; 6016 means the phone lookup failed.
                fail(18);
            } catch (DemoUser.PhoneLookupException e) {
                fail(6016);
            }
        });
    }
}
