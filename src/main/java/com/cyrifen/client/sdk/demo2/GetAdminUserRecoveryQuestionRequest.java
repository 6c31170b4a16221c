package com.cyrifen.client.sdk.demo2;

import com.cyrifen.client.sdk.SddException;
import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.request.DemoHubRequest;

/**
 * Resolves with the recovery question of the user with this name once the email matches.
 */
public class GetAdminUserRecoveryQuestionRequest extends DemoHubRequest<String> {

    public GetAdminUserRecoveryQuestionRequest(DemoHub client, String userName, String email) {
        super(client, 18, hub -> findRecoveryUser(hub, userName, email).getRecoveryQuestion());
    }

    /**
     * Finds the user by name (18 when no user has it) whose password recovery is set up (else
     * 6100) with this email (else 6101).
     */
    static DemoUser findRecoveryUser(DemoHub hub, String userName, String email) throws DemoHub.UserNotFoundException, SddException {
        DemoUser user = hub.findUserByName(userName);
        if (!user.isRecoveryEnabled()) {
            throw new SddException(6100);
        }
        if (!user.hasRecoveryEmail(email)) {
            throw new SddException(6101);
        }
        return user;
    }
}
