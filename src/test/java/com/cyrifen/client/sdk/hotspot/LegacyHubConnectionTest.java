/*
 * Runs hub connections against LegacyHubStandIn, registering a fresh legacy phone before each test
 * and stopping LegacyHubStandIn after all of them. Most tests connect first and then send
 * requests, reading results with Outcome's get and error codes with its error. Device lists arrive
 * only as pushes to the listener; they are collected in a list that awaitLists polls. The last two
 * tests also start HubStandIn, to show that connecting through getHubConnection moves a
 * legacy-only registration to v3, even with Wi-Fi off. Each stops HubStandIn in a finally block.
 */
package com.cyrifen.client.sdk.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrifen.client.sdk.HubConnection;
import com.cyrifen.client.sdk.HubConnectionListener;
import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.device.OpenerDevice;
import com.cyrifen.client.sdk.model.hub.HubInfo;
import com.cyrifen.client.sdk.model.hub.WifiDiagnostic;
import com.cyrifen.client.sdk.model.legacy.LegacyData;
import com.cyrifen.client.sdk.model.user.User;
import com.cyrifen.client.sdk.rsa.CredentialManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import au.com.obrenex.controlladoor.host.AndroidKeyStoreStandIn;
import standin.HubStandIn;
import standin.LegacyHubStandIn;

/**
 * Hubs on legacy firmware through SddSdk.getHubConnectionLegacy, against the stand-in legacy hub
 * and cloud (stubs/hub), with the phone registered the legacy way.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyHubConnectionTest {
    /**
     * Set by each test's registration, so every test uses a newly registered phone.
     */
    private String hubId;
    private HubConnection hub;

    @Before
    public void register() throws Exception {
        AndroidKeyStoreStandIn.install();
        SddSdk sdk = SddSdk.getInstance();
        // Initialises again with the SDK's current brand and version, so only the application
        // context is new here.
        sdk.initialise(RuntimeEnvironment.getApplication(), sdk.getBrand(), sdk.getAppVersion());
        LegacyHubStandIn.start();
        // a phone registered the legacy way only, whatever an earlier test moved to v3
        sdk.deregisterCredentials(HubStandIn.HUB_ID, new Outcome<>());
        // registerPhone returns the hub id the new legacy registration is stored under.
        hubId = LegacyHubStandIn.registerPhone();
        hub = sdk.getHubConnectionLegacy(hubId);
    }

    @AfterClass
    public static void stopHub() {
        LegacyHubStandIn.stop();
    }

    /**
     * Connects and returns the code the connection fails with, for the refusal test.
     */
    private int connectError() throws Exception {
        Outcome<HubConnection> connected = new Outcome<>();
        hub.connect(connected);
        return connected.error();
    }

    @Test
    public void worksALegacyHub() throws Exception {
        Outcome<HubConnection> connected = new Outcome<>();
        hub.connect(connected);
        assertEquals(hub, connected.get());
        // Over this legacy connection the selected channel is 1.
        assertEquals(1, (int) hub.getConnectionState().selectedChannel);
        Outcome<HubInfo> info = new Outcome<>();
        hub.getHubInfo(info);
        assertEquals("Home", info.get().name);
        Outcome<HubInfo> named = new Outcome<>();
        hub.setHubInfoName("Shed", named);
        assertEquals("Shed", named.get().name);
        Outcome<HubInfo> renamedBack = new Outcome<>();
        // Renaming back restores Home, the name this test read first and that
        // readsTheLegacyRegistration expects.
        hub.setHubInfoName("Home", renamedBack);
        renamedBack.get();
        Outcome<HubInfo> zoned = new Outcome<>();
        hub.setHubInfoTimeZone(TimeZone.getTimeZone("Europe/Amsterdam"), zoned);
        assertEquals("Europe/Amsterdam", zoned.get().timeZone.getID());
        Outcome<List<WifiDiagnostic>> diagnostics = new Outcome<>();
        hub.getHubWifiDiagnostics(diagnostics);
        // The first diagnostic must carry a time later than the fixed instant, so an unset
        // timestamp fails.
        assertTrue(diagnostics.get().get(0).time.isAfter(Instant.parse("2020-01-01T00:00:00Z")));
        Outcome<Device> lit = new Outcome<>();
        // Command 16 leaves the opener's light on, and the returned device is cast to OpenerDevice
        // to read it.
        hub.sendDeviceCommand("device4931", 16, null, lit);
        assertTrue(((OpenerDevice) lit.get()).lightOn);
        // a legacy hub has no device list request
        Outcome<List<Device>> devices = new Outcome<>();
        // The request fails with 68, and the list reaches the phone only by push, as the next test
        // shows.
        hub.getDevices(devices);
        assertEquals(68, devices.error());
    }

    @Test
    public void pushesItsDeviceListAndKeepsThePhonesUser() throws Exception {
        List<List<Device>> lists = new CopyOnWriteArrayList<>();
        // Each pushed list is recorded, and awaitLists waits for their count.
        hub.setListener(new HubConnectionListener() {
            @Override
            public void onDevicesChanged(List<Device> devices) {
                lists.add(devices);
            }
        });
        Outcome<HubConnection> connected = new Outcome<>();
        hub.connect(connected);
        connected.get();
        // Connecting is followed by a push whose first device is device4931.
        awaitLists(lists, 1);
        assertEquals("device4931", lists.get(0).get(0).deviceId);
        boolean lightOn = ((OpenerDevice) lists.get(0).get(0)).lightOn;
        Outcome<Device> switched = new Outcome<>();
        // The light's current state picks the command, 17 when on and 16 when off, and the next
        // push must show the opposite state.
        hub.sendDeviceCommand("device4931", lightOn ? 17 : 16, null, switched);
        switched.get();
        awaitLists(lists, 2);
        assertEquals(!lightOn, ((OpenerDevice) lists.get(lists.size() - 1).get(0)).lightOn);

        Outcome<User> me = new Outcome<>();
        hub.getMyUser(me);
        // The phone's user is user7001, and it can set its own password recovery over the legacy
        // connection.
        assertEquals("user7001", me.get().userId);
        Outcome<User> recovery = new Outcome<>();
        hub.setMyUserPasswordRecovery("admin@mail.example", "First pet?", "fido", recovery);
        assertEquals("First pet?", recovery.get().passwordRecoveryQuestion);
    }

    /**
     * Polls up to 100 times at 100 ms, about 10 s in all, until count lists have arrived, then
     * fails if fewer came.
     */
    private static void awaitLists(List<List<Device>> lists, int count) throws InterruptedException {
        for (int i = 0; i < 100 && lists.size() < count; i++) {
            Thread.sleep(100);
        }
        assertTrue(lists.size() >= count);
    }

    @Test
    public void readsTheLegacyRegistration() throws Exception {
        // Registration alone, without connecting, gives legacy data with the hub's name and the
        // admin flag.
        LegacyData data = SddSdk.getInstance().getRegisteredHubLegacyData(hubId);
        assertEquals("Home", data.name);
        assertTrue(data.admin);
    }

    @Test
    public void updatesTheFirmware() throws Exception {
        Outcome<HubConnection> connected = new Outcome<>();
        hub.connect(connected);
        connected.get();
        Outcome<String> updated = new Outcome<>();
        // A null argument still starts the update. The result is the new version, and exactly one
        // progress report is recorded.
        hub.startHubUpdateLegacy(null, updated);
        assertTrue(updated.get().startsWith("1.5."));
        assertEquals(1, updated.progress.size());
    }

    @Test
    public void isRefusedByTheHub() throws Exception {
        // Each refusal reason makes the next connect fail with its own code, here 10, 12 and 11.
        // null stops the refusals, so the wrong password reaches login and fails with 32.
        LegacyHubStandIn.refuse("isDeregistered");
        assertEquals(10, connectError());
        LegacyHubStandIn.refuse("isUserDisabled");
        assertEquals(12, connectError());
        LegacyHubStandIn.refuse("isPhoneDisabled");
        assertEquals(11, connectError());
        LegacyHubStandIn.refuse(null);
        Outcome<HubConnection> wrongPassword = new Outcome<>();
        hub.login("wrong", false, wrongPassword);
        assertEquals(32, wrongPassword.error());
    }

    @Test
    public void movesALegacyStoredHubToV3OnConnect() throws Exception {
        // the hub now runs v3 firmware
        HubStandIn.start();
        try {
            // Waits until HubStandIn serves this hub id before connecting to it.
            HubStandIn.awaitAvailable(hubId);
            HubConnection v3 = SddSdk.getInstance().getHubConnection(hubId);
            Outcome<HubConnection> connected = new Outcome<>();
            v3.connect(connected);
            assertEquals(v3, connected.get());
            // After the v3 connect the registration is no longer marked legacy-only.
            assertFalse(CredentialManager.getInstance().isLegacyOnlyHub(hubId));
        } finally {
            // Stopping in finally keeps HubStandIn from answering later tests even when an
            // assertion fails.
            HubStandIn.stop();
        }
    }

    @Test
    public void movesToV3OverTheCloudWithoutWifi() throws Exception {
        HubStandIn.start();
        try {
            // With Wi-Fi off, the test connects and then logs in with HubStandIn's user password.
            // Unlike on the legacy hub, the device request then returns a non-empty list.
            HubStandIn.setWifi(false);
            HubConnection v3 = SddSdk.getInstance().getHubConnection(hubId);
            Outcome<HubConnection> connected = new Outcome<>();
            v3.connect(connected);
            connected.get();
            Outcome<HubConnection> loggedIn = new Outcome<>();
            v3.login(HubStandIn.USER_PASSWORD, false, loggedIn);
            loggedIn.get();
            Outcome<List<Device>> devices = new Outcome<>();
            v3.getDevices(devices);
            assertFalse(devices.get().isEmpty());
        } finally {
            HubStandIn.stop();
        }
    }
}
