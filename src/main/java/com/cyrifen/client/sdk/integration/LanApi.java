/*
 * Holds the LAN API accounts by id along with two flags, enabled and httpAllowed, which both start
 * false. It listens to each account and passes any account change, account deletion or real flag
 * change to one LanApiListener. toInfo copies the current state into a new LanApiInfo for callers.
 */
package com.cyrifen.client.sdk.integration;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.model.integration.LanApiInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

// LAN API Manager Class
public class LanApi implements ManagedLanApiAccount.LanApiAccountListener {

    private static final String TAG = "DemoLanApi";

    /**
     * These fields are public; writing them directly skips notifyChanged, so the listener hears
     * nothing.
     */
    public Map<String, ManagedLanApiAccount> accounts = new HashMap<>();
    public boolean enabled;
    public boolean httpAllowed;

    private LanApiListener listener;

    public LanApi(List<ManagedLanApiAccount> lanApiAccounts, LanApiListener listener) {
        for (ManagedLanApiAccount account : lanApiAccounts) {
            accounts.put(account.getAccountId(), account);
            account.setListener(this);
        }
        enabled = false;
        httpAllowed = false;
        this.listener = listener;
    }

    private void notifyChanged() {
        Logger.verbose(TAG, "onChange");
        if (listener != null) listener.onChange(this);
    }

    public LanApiInfo toInfo() {
        LanApiInfo infoObj = new LanApiInfo();
        // Each account becomes a new LanApiAccount, in HashMap iteration order.
        infoObj.accounts = accounts.values().stream().map(ManagedLanApiAccount::toLanApiAccount).collect(Collectors.toList());
        infoObj.enabled = enabled;
        infoObj.httpAllowed = httpAllowed;
        return infoObj;
    }

    @Override
    public void onChange(ManagedLanApiAccount account) {
        notifyChanged();
    }

    public interface LanApiListener {
        void onChange(LanApi lanApi);
    }

    public static class LanApiAccountNotFoundException extends Exception {
        private String accountId;
        public LanApiAccountNotFoundException(String accountId) {
            this.accountId = accountId;
        }
    }

    public void deleteAccount(String accountId) throws LanApiAccountNotFoundException {
        // An unknown id is logged and thrown, and the map stays unchanged with no notification.
        if (!accounts.containsKey(accountId)) {
            Logger.warn(TAG, "Could not find LanApiAccount with id: " + accountId);
            throw new LanApiAccountNotFoundException(accountId);
        }
        accounts.remove(accountId);
        Logger.debug(TAG, "Deleted LanApiAccount with id: " + accountId);
        notifyChanged();
    }

    public void setEnabled(boolean value) {
        // Setting the current value again returns early, so the listener fires only on a real
        // change.
        if (enabled == value) {
            Logger.debug(TAG, "No change in enabled: " + value);
            return;
        }
        Logger.debug(TAG, "Set enabled to: " + value);
        enabled = value;
        notifyChanged();
    }

    public void setHttpAllowed(boolean value) {
        if (httpAllowed == value) {
            Logger.debug(TAG, "No change in httpAllowed: " + value);
            return;
        }
        Logger.debug(TAG, "Set httpAllowed to: " + value);
        httpAllowed = value;
        notifyChanged();
    }
}
