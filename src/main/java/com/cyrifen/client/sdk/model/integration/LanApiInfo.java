package com.cyrifen.client.sdk.model.integration;

import java.util.List;

/**
 * The LAN API settings and its client accounts.
 */
public class LanApiInfo {
    public List<LanApiAccount> accounts;
    public boolean enabled;
    public boolean httpAllowed;
}
