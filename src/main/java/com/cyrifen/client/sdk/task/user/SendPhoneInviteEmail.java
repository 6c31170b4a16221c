package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;

/**
 * Checks the invite email for a user's phone and, on success, resolves with the
 * email itself.
 */
public class SendPhoneInviteEmail extends BaseRequest<String> {
    private final String userId;
    private final String phoneId;
    private final String email;

    public SendPhoneInviteEmail(DemoHub client, String userId, String phoneId, String email) {
        super(client);
        this.userId = userId;
        this.phoneId = phoneId;
        this.email = email;
    }

    @Override
    public void execute() {
        // Interim status after one second, the result after five
        scheduleAfter(() -> {
            reportProgress(1, null);
        }, 1000);

        scheduleAfter(() -> {
            try {
                // The returned phone is discarded. The call is here so a missing user or phone
                // fails with 18 or 6016 before the email is checked.
                client.getUser(userId).findPhone(phoneId);
                DemoUser.validateEmail(email);
                succeed(email);
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            } catch (DemoUser.PhoneLookupException e) {
                fail(6016);
            } catch (DemoUser.InvalidEmailException e) {
                // An InvalidEmailException from any step in the try maps to 6012.
                fail(6012);
            }
        }, 5000);
    }
}
