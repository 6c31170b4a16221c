package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.Phone;

/**
 * Resolves with one phone of a user, found through findPhone.
 */
public class GetPhoneDetails extends BaseRequest<Phone> {
    private final String userId;
    private final String phoneId;

    public GetPhoneDetails(DemoHub client, String userId, String phoneId) {
        super(client);
        this.userId = userId;
        this.phoneId = phoneId;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                succeed(client.getUser(userId).findPhone(phoneId).toPhone());
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            } catch (DemoUser.PhoneLookupException e) {
                // Failures from findPhone map to 6016, while CreateUserPhone maps an invalid phone
                // to 6018.
                fail(6016);
            }
        });
    }
}
