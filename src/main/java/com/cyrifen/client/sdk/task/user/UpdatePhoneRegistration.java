package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.demo.phone.SmartPhone;
import com.cyrifen.client.sdk.model.user.Phone;

/**
 * Renames one phone of a user (registrationCode is the new name) and resolves with the phone's
 * model.
 */
public class UpdatePhoneRegistration extends BaseRequest<Phone> {
    private final String userId;
    private final String phoneId;
    private final String registrationCode;

    public UpdatePhoneRegistration(DemoHub client, String userId, String phoneId, String registrationCode) {
        super(client);
        this.userId = userId;
        this.phoneId = phoneId;
        this.registrationCode = registrationCode;
    }

    @Override
    public void execute() {
        schedule2(() -> {
            try {
                SmartPhone phone = client.getUser(userId).findPhone(phoneId);
                // Runs only after the user and phone are found. An InvalidPhoneException maps to
                // 6018; 18 and 6016 cover the lookups.
                phone.setName(registrationCode);
                succeed(phone.toPhone());
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            } catch (DemoUser.PhoneLookupException e) {
                fail(6016);
            } catch (SmartPhone.InvalidPhoneException e) {
                fail(6018);
            }
        });
    }
}
