/*
 * Reports, from a task passed to scheduleAfterDelay, whether any user in the hub's user list has
 * the admin flag set.
 */
package com.cyrifen.client.sdk.demo2;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.user.User;

public class DemoHasAdminUserRequest extends BaseRequest<Boolean> {

    private static final String TAG = "DemoHasAdminUserRequest";

    public DemoHasAdminUserRequest(DemoHub client) {
        super(client);
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            boolean hasAdmin = false;
            // The loop stops at the first admin found; an empty user list leaves the result false.
            for (User user : client.getUsers()) {
                if (user.admin) {
                    hasAdmin = true;
                    break;
                }
            }
            succeed(hasAdmin);
        });
    }
}
