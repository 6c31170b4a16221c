/*
 * Builds the setIntegrationSiriShortcutsAccountEnabled message, typed to SiriAccount.
 */
package com.cyrifen.client.sdk.api.integration.siri;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.integration.SiriAccount;

/**
 * The request behind {@code HubConnection.setIntegrationSiriShortcutsAccountEnabled}.
 */
public class SetIntegrationSiriShortcutsAccountEnabledRequest extends ChannelMessage<SiriAccount> {

    public SetIntegrationSiriShortcutsAccountEnabledRequest(String userPin, String phoneId, boolean enabled) {
        // The account is named by phoneId, not by id as in the other integration requests, with
        // userPin first and the enabled flag last.
        super("setIntegrationSiriShortcutsAccountEnabled", "userPin", userPin, "phoneId", phoneId, "enabled", enabled);
    }
}
