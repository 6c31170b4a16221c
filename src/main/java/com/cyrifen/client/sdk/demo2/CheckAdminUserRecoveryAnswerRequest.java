package com.cyrifen.client.sdk.demo2;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.DemoHubRequest;

/**
 * Resolves with whether the answer matches the recovery answer of the user with this name and
 * email. Fails as GetAdminUserRecoveryQuestionRequest does for the name and email.
 */
public class CheckAdminUserRecoveryAnswerRequest extends DemoHubRequest<Boolean> {

    public CheckAdminUserRecoveryAnswerRequest(DemoHub client, String userName, String email, String answer) {
        super(client, 18, hub -> GetAdminUserRecoveryQuestionRequest.findRecoveryUser(hub, userName, email).hasRecoveryAnswer(answer));
    }
}
