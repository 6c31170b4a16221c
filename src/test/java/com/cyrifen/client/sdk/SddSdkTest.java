/*
 * Checks the SddSdk entry points used around demo mode, on top of the demo set-up inherited from
 * the base class. It covers which hub ids are registered and reachable in and out of demo mode,
 * the legacy data of demo hubs, log-level filtering, and saved credentials read by a new store.
 * Unregistered hub ids fail with 69 in each case shown. The log test changes SDK-wide state and
 * restores a level in a finally block.
 */
package com.cyrifen.client.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import au.com.obrenex.controlladoor.host.AndroidKeyStoreStandIn;

import com.cyrifen.client.sdk.credentials.Credentials;
import com.cyrifen.client.sdk.credentials.PreferencesCredentialStore;
import com.cyrifen.client.sdk.model.legacy.LegacyData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The SddSdk calls a library caller makes around demo mode: setDemo, getRegisteredHubIds,
 * getRegisteredHubLegacyData and setLogLevel.
 */
@RunWith(RobolectricTestRunner.class)
public class SddSdkTest extends DemoHubTestBase {

    /**
     * JUnit runs this after the inherited enterDemoMode, so demo mode is already on when the key
     * store is installed.
     */
    @Before
    public void installKeyStore() {
        // Outside demo mode the hub ids come from the encrypted credential store.
        AndroidKeyStoreStandIn.install();
    }

    @Test
    public void theAppStartsTheSdkWithItsVersionAndBrand() {
        assertTrue(sdk.isInitialised());
        assertEquals("1.0.0", sdk.getAppVersion());
        assertEquals(Brand.ATA_AUS, sdk.getBrand());
    }

    @Test
    public void setDemoSwapsTheRegisteredHubs() throws Exception {
        // In demo mode the registered ids are exactly the two demo hubs, and demo003 fails with
        // 69.
        assertEquals(new HashSet<>(Arrays.asList("demo001", "demo002")), new HashSet<>(sdk.getRegisteredHubIds()));
        assertEquals("demo002", sdk.getHubConnection("demo002").getHubId());
        assertEquals(69, errorOf(() -> sdk.getHubConnection("demo003")));

        // The same mode again keeps the hubs; leaving and entering again builds new ones.
        sdk.setDemo(true);
        // The connection from set-up is still the one returned.
        assertSame(hub, sdk.getHubConnection("demo001"));
        sdk.setDemo(false);
        assertFalse(sdk.getRegisteredHubIds().contains("demo001"));
        assertEquals(69, errorOf(() -> sdk.getHubConnection("demo001")));
        sdk.setDemo(true);
        // After leaving and entering again, the same id gives a different connection object.
        assertNotSame(hub, sdk.getHubConnection("demo001"));
    }

    @Test
    public void legacyDataFollowsTheDemoHub() throws Exception {
        // Home's legacy data shows the user is an admin and the product type is 2, and Farm is the
        // name of demo002.
        LegacyData home = sdk.getRegisteredHubLegacyData("demo001");
        assertEquals("Home", home.name);
        assertTrue(home.admin);
        assertEquals(2, home.productType);
        assertEquals("Farm", sdk.getRegisteredHubLegacyData("demo002").name);

        // Renaming through the hub connection changes the name the legacy data reports.
        hub.setHubInfoName("Beach House");
        assertEquals("Beach House", sdk.getRegisteredHubLegacyData("demo001").name);
        assertEquals(69, errorOf(() -> sdk.getRegisteredHubLegacyData("demo003")));
    }

    @Test
    public void logLevelFiltersTheSdkLogAndMustBeZeroToFive() {
        // Trace: at level 4 debug is dropped and error kept, at 0 verbose is kept, and at 5 even
        // error is dropped. The refused 6 and -1 leave 5 in place, so the final error is dropped
        // too, which leaves exactly two messages.
        try {
            sdk.setLogLevel(4);
            Logger.debug("SddSdkTest", "debug at 4");
            Logger.error("SddSdkTest", "error at 4");
            sdk.setLogLevel(0);
            Logger.verbose("SddSdkTest", "verbose at 0");
            sdk.setLogLevel(5);
            Logger.error("SddSdkTest", "error at 5");
            assertThrows(IllegalArgumentException.class, () -> sdk.setLogLevel(6));
            assertThrows(IllegalArgumentException.class, () -> sdk.setLogLevel(-1));
            // A refused level leaves the one set before.
            Logger.error("SddSdkTest", "error after refusals");

            List<String> logged = ShadowLog.getLogsForTag("SddSdkTest").stream()
                    .map(item -> item.msg).collect(Collectors.toList());
            assertEquals(Arrays.asList("error at 4", "verbose at 0"), logged);
        } finally {
            // The level is SDK-wide, so it is put back for later tests: 0 in debug builds, 1
            // otherwise.
            sdk.setLogLevel(SdkBuildConfig.DEBUG ? 0 : 1);
        }
    }

    @Test
    public void credentialsSavedAfterRemovingAllAreReadAfterARestart() throws Exception {
        // Clearing first means hub42's credentials are the only ones saved, so the new store can
        // read back nothing from earlier tests.
        PreferencesCredentialStore store = new PreferencesCredentialStore(RuntimeEnvironment.getApplication());
        store.removeAllCredentials();
        store.saveCredentials(new Credentials("hub42", "phone42", "pw", "secret", "Shed", false));
        // A restart builds a new store on the same preferences.
        assertEquals("phone42", new PreferencesCredentialStore(RuntimeEnvironment.getApplication()).getCredentials("hub42").getPhoneId());
    }
}
