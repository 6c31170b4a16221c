/*
 * Drives the Home demo hub's integration calls through their blocking forms, and checks each
 * change both in the value a call returns and in a fresh getIntegrationInfo read. The first three
 * tests change state. They depend on the inherited per-test set-up building fresh demo hubs, so
 * accounts made in one test are gone in the next. The last test starts ten refused calls together
 * through errorsOf, then reads back that none of them changed anything.
 */
package com.cyrifen.client.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrifen.client.sdk.model.integration.IntegrationAccount;
import com.cyrifen.client.sdk.model.integration.IntegrationInfo;
import com.cyrifen.client.sdk.model.integration.LanApiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The demo hub's integrations: Amazon Alexa and Google Home accounts, the LAN API and Siri
 * Shortcuts.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoIntegrationTest extends DemoHubTestBase {

    @Test
    public void alexaAccountsAreCreatedRenamedRepinnedAndDeleted() throws Exception {
        // Two Alexa and two Google Home accounts exist before any change, and the Alexa pair is
        // what the delete at the end must return to.
        IntegrationInfo info = hub.getIntegrationInfo();
        assertEquals(set("alexa001", "alexa002"), accountIds(info.amazonAlexaAccounts));
        assertEquals(set("google001", "google002"), accountIds(info.googleHomeAccounts));

        // A new account is tied to user1001, the hub's current user in the demo data.
        IntegrationAccount echo = hub.createIntegrationAmazonAlexaAccount("Kitchen Echo", "4321");
        assertEquals("Kitchen Echo", echo.name);
        assertEquals("4321", echo.pin);
        assertEquals("user1001", echo.userId);
        // Renaming and changing the pin each return the updated account, so the new value is read
        // straight off the result.
        assertEquals("Lounge Echo", hub.setIntegrationAmazonAlexaAccountName(echo.accountId, "Lounge Echo").name);
        assertEquals("9876", hub.setIntegrationAmazonAlexaAccountPin(echo.accountId, "9876").pin);
        // A pin is kept without the spaces around it.
        assertEquals("5555", hub.setIntegrationAmazonAlexaAccountPin(echo.accountId, " 5555 ").pin);
        // findFirst().get() throws if the new account is missing from a fresh read, so this also
        // checks that the account was stored.
        IntegrationAccount read = hub.getIntegrationInfo().amazonAlexaAccounts.stream()
                .filter(account -> account.accountId.equals(echo.accountId)).findFirst().get();
        assertEquals("Lounge Echo", read.name);
        // Deleting returns the remaining Alexa accounts, which must be the starting two again.
        assertEquals(set("alexa001", "alexa002"), accountIds(hub.deleteIntegrationAmazonAlexaAccount(echo.accountId)));
    }

    @Test
    public void googleHomeAccountsAreCreatedChangedAndDeleted() throws Exception {
        IntegrationAccount home = hub.createIntegrationGoogleHomeAccount("Nest Hub", "2468");
        // A Google Home account created with a pin starts with pinRequired set, and the switch is
        // turned off below.
        assertTrue(home.pinRequired);
        assertEquals("Den Nest", hub.setIntegrationGoogleHomeAccountName(home.accountId, "Den Nest").name);
        assertEquals("1357", hub.setIntegrationGoogleHomeAccountPin(home.accountId, "1357").pin);
        assertFalse(hub.setIntegrationGoogleHomeAccountPinRequired(home.accountId, false).pinRequired);
        assertEquals(set("google001", "google002"), accountIds(hub.deleteIntegrationGoogleHomeAccount(home.accountId)));
        // The delete's own result is checked above; this fresh read confirms the id is gone from
        // the stored list too.
        assertFalse(accountIds(hub.getIntegrationInfo().googleHomeAccounts).contains(home.accountId));
    }

    @Test
    public void lanApiAndSiriSwitchesAreReadBack() throws Exception {
        // The LAN API and Siri Shortcuts both start disabled, and the Siri account has the fixed
        // id siri001.
        IntegrationInfo info = hub.getIntegrationInfo();
        assertFalse(info.lanApiInfo.enabled);
        assertFalse(info.siriAccount.enabled);
        assertEquals("siri001", info.siriAccount.accountId);

        assertTrue(hub.setIntegrationLanApiEnabled(true).enabled);
        // Allowing HTTP returns the whole LAN API state, which must still show it enabled from the
        // call before.
        LanApiInfo lan = hub.setIntegrationLanApiHttpAllowed(true);
        assertTrue(lan.enabled);
        assertTrue(lan.httpAllowed);
        // The LAN API starts with accounts lan001 and lan002, so deleting the first leaves only
        // lan002.
        lan = hub.deleteIntegrationLanApiAccount("lan001");
        assertEquals(Arrays.asList("lan002"), lan.accounts.stream().map(account -> account.accountId).collect(Collectors.toList()));
        assertTrue(hub.setIntegrationSiriShortcutsAccountEnabled(true).enabled);

        // A fresh read shows every switch and the deletion were kept, not only echoed by the
        // calls.
        info = hub.getIntegrationInfo();
        assertTrue(info.lanApiInfo.enabled);
        assertTrue(info.lanApiInfo.httpAllowed);
        assertEquals(1, info.lanApiInfo.accounts.size());
        assertTrue(info.siriAccount.enabled);
    }

    @Test
    public void integrationAccountsRefuseBadNamesPinsAndIds() throws Exception {
        assertEquals(Arrays.asList(3011, 3010, 3012, 3012, 3000, 3011, 3010, 3000, 3000, 3000), errorsOf(
                callback -> hub.createIntegrationAmazonAlexaAccount("My Alexa 1", "1234", callback),
                callback -> hub.createIntegrationAmazonAlexaAccount("ab", "1234", callback),
                callback -> hub.createIntegrationAmazonAlexaAccount("Kitchen Echo", "12a4", callback),
                callback -> hub.setIntegrationAmazonAlexaAccountPin("alexa001", "1234567", callback),
                callback -> hub.setIntegrationAmazonAlexaAccountName("alexa999", "Kitchen Echo", callback),
                callback -> hub.setIntegrationGoogleHomeAccountName("google002", "me@gmail.com", callback),
                callback -> hub.setIntegrationGoogleHomeAccountName("google002", "Seventeen chars!!", callback),
                callback -> hub.setIntegrationGoogleHomeAccountPinRequired("google999", false, callback),
                callback -> hub.deleteIntegrationGoogleHomeAccount("google999", callback),
                callback -> hub.deleteIntegrationLanApiAccount("lan999", callback)));
        // None of the refused calls changed anything: there are still two Alexa accounts, and the
        // Google Home names are unchanged.
        IntegrationInfo info = hub.getIntegrationInfo();
        assertEquals(2, info.amazonAlexaAccounts.size());
        assertEquals(set("My Google 2", "me@gmail.com"), info.googleHomeAccounts.stream()
                .map(account -> account.name).collect(Collectors.toCollection(HashSet::new)));
    }

    /**
     * Collects the ids into a set, so the comparisons ignore list order.
     */
    private static HashSet<String> accountIds(List<IntegrationAccount> accounts) {
        return accounts.stream().map(account -> account.accountId).collect(Collectors.toCollection(HashSet::new));
    }
}
