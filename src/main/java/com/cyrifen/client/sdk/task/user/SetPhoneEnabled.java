/*
 * Enables or disables one phone of a user after the scheduled delay, then resolves with the
 * phone's model. The phone is looked up through its user, so an unknown user fails with 18 and an
 * unknown phone with 6016.
 */
package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.demo.phone.SmartPhone;
import com.cyrifen.client.sdk.model.user.Phone;

public class SetPhoneEnabled extends BaseRequest<Phone> {
    private final String userId;
    private final String phoneId;
    private final boolean enabled;

    public SetPhoneEnabled(DemoHub client, String userId, String phoneId, boolean enabled) {
        super(client);
        this.userId = userId;
        this.phoneId = phoneId;
        this.enabled = enabled;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                SmartPhone phone = client.getUser(userId).findPhone(phoneId);
                phone.setEnabled(enabled);
                // The model is built after setEnabled, so it is taken from the updated phone.
                succeed(phone.toPhone());
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            } catch (DemoUser.PhoneLookupException e) {
                fail(6016);
            }
        });
    }
}
