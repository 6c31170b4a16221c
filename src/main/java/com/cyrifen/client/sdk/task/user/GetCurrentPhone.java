/*
 * Resolves after the scheduled delay with the current user's phone, taken from getMyUserPhone and
 * converted by toPhone. If there is no current user it fails with 18, and a failed phone lookup
 * fails with 6016.
 */
package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.Phone;

public class GetCurrentPhone extends BaseRequest<Phone> {
    public GetCurrentPhone(DemoHub client) {
        super(client);
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                succeed(client.getMyUserPhone().toPhone());
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            } catch (DemoUser.PhoneLookupException e) {
                fail(6016);
            }
        });
    }
}
