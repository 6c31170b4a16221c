package com.cyrifen.client.sdk.demo2;

import com.cyrifen.client.sdk.SddException;
import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.model.user.User;
import com.cyrifen.client.sdk.request.DemoHubRequest;

/**
 * Resolves with the model of the user with this name once the password matches. Reports 18 when
 * no user has the name and 6104 for a wrong password.
 */
public class RecoverAdminPhoneRequest extends DemoHubRequest<User> {

    public RecoverAdminPhoneRequest(DemoHub client, String userName, String password) {
        super(client, 18, hub -> {
            DemoUser user = hub.findUserByName(userName);
            if (!user.hasPassword(password)) {
                throw new SddException(6104);
            }
            return user.toUser();
        });
    }
}
