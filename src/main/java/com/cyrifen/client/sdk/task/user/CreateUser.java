/*
 * Creates a user after the scheduled delay and resolves with the model that toUser builds. If
 * createUser or toUser throws one of the caught exceptions, the request settles with that
 * exception's single code and succeed is not reached.
 */
package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.demo.phone.SmartPhone;
import com.cyrifen.client.sdk.model.user.User;
import com.cyrifen.client.sdk.model.user.UserDevicePermissions;
import com.cyrifen.client.sdk.model.user.UserTimePermissions;

import java.util.Map;

/**
 * Creates a user named userId with time and device permissions in a single createUser call and
 * resolves with the new user.
 */
public class CreateUser extends BaseRequest<User> {
    private final String userId;
    private final UserTimePermissions timePermissions;
    /**
     * The permission map is held by reference and first read when the delayed task runs, so
     * changes the caller makes to it before then reach createUser.
     */
    private final Map<String, UserDevicePermissions> devicePermissions;

    public CreateUser(DemoHub client, String userId, UserTimePermissions timePermissions, Map<String, UserDevicePermissions> devicePermissions) {
        super(client);
        this.userId = userId;
        this.timePermissions = timePermissions;
        this.devicePermissions = devicePermissions;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                // Both calls share one try, so an exception from either one maps the same way; for
                // example an InvalidPhoneException fails with 6018 wherever it arises.
                succeed(client.createUser(userId, timePermissions, devicePermissions).toUser());
            } catch (DemoUser.UserPermissionException e) {
                // 6020 means a rejected permission. The other codes match CreateAdminUser: 6051,
                // 6052, 6050 and 6018.
                fail(6020);
            } catch (DemoUser.NameTooLongException e) {
                fail(6051);
            } catch (DemoUser.InvalidNameException e) {
                fail(6052);
            } catch (DemoUser.NameTooShortException e) {
                fail(6050);
            } catch (SmartPhone.InvalidPhoneException e) {
                fail(6018);
            }
        });
    }
}
