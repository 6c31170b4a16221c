/*
 * Holds one LAN API account: a fixed id, client name and creation time, plus a listener slot. It
 * copies those three values into a fresh LanApiAccount model for callers.
 */
package com.cyrifen.client.sdk.integration;

import com.cyrifen.client.sdk.model.integration.LanApiAccount;

import java.time.Instant;

// LAN API Account Class
public class ManagedLanApiAccount {

    private final String accountId;
    private final String clientName;
    private final Instant timeCreated;

    /**
     * Null until setListener is called; each call replaces the previous one.
     */
    private LanApiAccountListener listener;

    /**
     * The account counts as created now and never used.
     */
    public ManagedLanApiAccount(String accountId, String clientName) {
        this.accountId = accountId;
        this.clientName = clientName;
        this.timeCreated = Instant.now();
    }

    public interface LanApiAccountListener {
        void onChange(ManagedLanApiAccount account);
    }

    public void setListener(LanApiAccountListener listener) {
        this.listener = listener;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Returns a new object on every call.
     */
    public LanApiAccount toLanApiAccount() {
        LanApiAccount accountObj = new LanApiAccount();
        accountObj.accountId = accountId;
        accountObj.clientName = clientName;
        // Instant is immutable, so handing the same value to every copy lets no caller change this
        // account's creation time.
        accountObj.timeCreated = timeCreated;
        return accountObj;
    }
}
