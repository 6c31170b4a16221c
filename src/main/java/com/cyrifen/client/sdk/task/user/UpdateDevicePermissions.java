/*
 * Passes the device permission map to the user's setDevicePermissions after the scheduled delay,
 * then resolves with the user's model built after the change. A rejected permission fails with
 * 6020 and an unknown user with 18.
 */
package com.cyrifen.client.sdk.task.user;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.User;
import com.cyrifen.client.sdk.model.user.UserDevicePermissions;

import java.util.Map;

/**
 * Sets only the device permissions of one user. Unlike CreateUser, no time permissions
 * are passed.
 */
public class UpdateDevicePermissions extends BaseRequest<User> {
    private final String userId;
    /**
     * The map is held by reference and read only when the delayed task runs, so
     * setDevicePermissions receives any changes the caller makes to it before then.
     */
    private final Map<String, UserDevicePermissions> devicePermissions;

    public UpdateDevicePermissions(DemoHub client, String userId, Map<String, UserDevicePermissions> devicePermissions) {
        super(client);
        this.userId = userId;
        this.devicePermissions = devicePermissions;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                DemoUser user = client.getUser(userId);
                user.setDevicePermissions(devicePermissions);
                succeed(user.toUser());
            } catch (DemoUser.UserPermissionException e) {
                fail(6020);
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            }
        });
    }
}
