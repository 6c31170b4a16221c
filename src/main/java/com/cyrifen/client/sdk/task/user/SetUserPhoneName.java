/*
 * Looks up the phone through its user, applies setName and converts the phone with toPhone, all
 * inside one delayed task. Failures map to 18 for an unknown user, 6016 for a failed phone lookup
 * and 6018 for an invalid phone.
 */
package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.demo.phone.SmartPhone;
import com.cyrifen.client.sdk.model.user.Phone;

/**
 * Renames one phone of a user and resolves with the phone's
 * model.
 */
public class SetUserPhoneName extends BaseRequest<Phone> {
    private final String userId;
    private final String phoneId;
    private final String name;

    public SetUserPhoneName(DemoHub client, String userId, String phoneId, String name) {
        super(client);
        this.userId = userId;
        this.phoneId = phoneId;
        this.name = name;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                SmartPhone phone = client.getUser(userId).findPhone(phoneId);
                phone.setName(name);
                succeed(phone.toPhone());
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            } catch (DemoUser.PhoneLookupException e) {
                fail(6016);
            } catch (SmartPhone.InvalidPhoneException e) {
                // An InvalidPhoneException from setName or toPhone fails with 6018, the same code
                // CreateUserPhone uses for an invalid phone.
                fail(6018);
            }
        });
    }
}
