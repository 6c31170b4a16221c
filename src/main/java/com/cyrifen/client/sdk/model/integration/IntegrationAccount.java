package com.cyrifen.client.sdk.model.integration;

import java.time.Instant;

/**
 * An account linking a voice assistant to the hub.
 */
public class IntegrationAccount {
    public String accountCode;
    public String accountId;
    public int accountState;
    public boolean enabled;
    public Instant lastUsed;
    public String name;
    public String pin;
    public boolean pinRequired;
    public String userId;
}
