package com.cyrifen.client.sdk.demo2;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;

/**
 * Tells whether the user with this name has password recovery set up. Reports 18 when no user has
 * the name.
 */
public class GetAdminUserRecoveryEnabledRequest extends BaseRequest<Boolean> {

    private final String userName;

    public GetAdminUserRecoveryEnabledRequest(DemoHub client, String userName) {
        super(client);
        this.userName = userName;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                succeed(client.findUserByName(userName).isRecoveryEnabled());
            } catch (DemoHub.UserNotFoundException e) {
                fail(18);
            }
        });
    }
}
