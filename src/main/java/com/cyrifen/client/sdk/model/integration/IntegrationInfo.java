package com.cyrifen.client.sdk.model.integration;

import java.util.List;

/**
 * Which integrations the hub supports and the accounts of each.
 */
public class IntegrationInfo {
    public List<IntegrationAccount> amazonAlexaAccounts;
    public boolean amazonAlexaSupported;
    public List<IntegrationAccount> googleHomeAccounts;
    public boolean googleHomeSupported;
    public LanApiInfo lanApiInfo;
    public boolean lanApiSupported;
    public SiriAccount siriAccount;
    public boolean siriShortcutsSupported;
}
