package com.cyrifen.client.sdk.model.integration;

import java.time.Instant;

/**
 * The Siri Shortcuts account of a user.
 */
public class SiriAccount {
    public String accountId;
    public boolean enabled;
    public Instant lastUsed;
    public String userId;
}
