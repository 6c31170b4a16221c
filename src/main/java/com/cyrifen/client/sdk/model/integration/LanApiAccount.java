package com.cyrifen.client.sdk.model.integration;

import java.time.Instant;

/**
 * A client given a key to the hub's LAN API.
 */
public class LanApiAccount {
    public String accountId;
    public String clientName;
    public String keyPrefix;
    public Instant timeCreated;
    public Instant timeLastUsed;
}
