/*
 * Holds the Siri shortcut state for one user: an account id, an enabled flag starting false, and a
 * lastUsed time that stays null here. setEnabled notifies the listener only on a real change, and
 * toSiriAccount copies the fields into a new SiriAccount.
 */
package com.cyrifen.client.sdk.integration;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.model.integration.SiriAccount;

import java.time.Instant;

// Siri Account State Class
public class SiriAccountState {

    private static final String TAG = "DemoSiriAccount";

    private String accountId;
    private boolean enabled;
    private Instant lastUsed;
    private String userId;

    /**
     * The listener is fixed at construction; it may be null, which silences notifications.
     */
    private final SiriListener listener;

    public SiriAccountState(String accountId, String userId, SiriListener listener) {
        this.accountId = accountId;
        this.enabled = false;
        this.lastUsed = null;
        this.userId = userId;
        this.listener = listener;
    }

    private void notifyChanged() {
        Logger.verbose(TAG, "onChange");
        if (listener != null) listener.onChange(this);
    }

    public SiriAccount toSiriAccount() {
        SiriAccount accountObj = new SiriAccount();
        accountObj.accountId = this.accountId;
        accountObj.enabled = this.enabled;
        accountObj.lastUsed = this.lastUsed;
        accountObj.userId = this.userId;
        return accountObj;
    }

    public interface SiriListener {
        void onChange(SiriAccountState siriAccount);
    }

    public void setEnabled(boolean value) {
        // Repeating the current value returns early, so no notification goes out.
        if (enabled == value) {
            Logger.debug(TAG, "No change in enabled: " + value);
            return;
        }
        Logger.debug(TAG, "Set enabled to: " + value);
        enabled = value;
        notifyChanged();
    }
}
