package com.cyrifen.client.sdk.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyrifen.client.sdk.HotspotConnection;
import com.cyrifen.client.sdk.HotspotConnectionState;
import com.cyrifen.client.sdk.SddCancellable;
import com.cyrifen.client.sdk.SddProgressMessage;
import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.credentials.CredentialManager;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedParameter;
import com.cyrifen.client.sdk.model.device.OpenerDevice;
import com.cyrifen.client.sdk.model.hub.HubInfo;
import com.cyrifen.client.sdk.model.hub.WifiNetwork;
import com.cyrifen.client.sdk.model.user.User;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimeZone;

import au.com.obrenex.controlladoor.host.AndroidKeyStoreStandIn;
import standin.SetupHubStandIn;

/**
 * Hub setup over the hub's own Wi-Fi through SddSdk.getHotspotConnection(), against the stand-in
 * hub in setup mode (stubs/hub), which has the demo hub's behaviour behind the wire protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkHotspotConnectionTest {
    /**
     * Reassigned in connect() before every test, and again in the middle of the test that moves
     * the hub to the home network.
     */
    private HotspotConnection hotspot;

    @Before
    public void connect() throws Exception {
        AndroidKeyStoreStandIn.install();
        SddSdk sdk = SddSdk.getInstance();
        // each test has a new Application; the SDK's broadcasts go through the current one
        sdk.initialise(RuntimeEnvironment.getApplication(), sdk.getBrand(), sdk.getAppVersion());
        // Started before getHotspotConnection() and connect(), so the hub can answer the connect.
        SetupHubStandIn.start();
        hotspot = sdk.getHotspotConnection();
        Outcome<HotspotConnection> connected = new Outcome<>();
        hotspot.connect(connected);
        // On success, connect answers with the connection itself. An error code makes get() throw
        // SddException and fails the setup. With no answer after 1500 waits of 20 ms, about 30 s,
        // it fails with "no answer".
        assertEquals(hotspot, connected.get());
    }

    /**
     * Runs once after all the tests, while start() runs before each one.
     */
    @AfterClass
    public static void stopHub() {
        SetupHubStandIn.stop();
    }

    /**
     * Lets a test pass either an SDK method reference whose last parameter is the callback, such
     * as hotspot::getHubInfo, or a lambda that supplies the other arguments first. Because run may
     * throw, a lambda can also call connect() first.
     */
    private interface Operation<T> {
        void run(Outcome<T> outcome) throws Exception;
    }

    /**
     * Uses a fresh Outcome for each call, so progress and results never mix between calls. It
     * returns the value, or throws SddException with the hub's error code.
     */
    private <T> T call(Operation<T> operation) throws Exception {
        Outcome<T> outcome = new Outcome<>();
        operation.run(outcome);
        return outcome.get();
    }

    @Test
    public void connectsToTheHub() {
        assertEquals(HotspotConnectionState.CONNECTED, hotspot.getConnectionState());
        assertEquals("demo009", hotspot.getHubId());
    }

    @Test
    public void readsAndSetsHubInfo() throws Exception {
        HubInfo info = call(hotspot::getHubInfo);
        assertEquals("B&D50000009", info.name);
        assertEquals("demo009", info.hubId);
        assertEquals("50000009", info.serialNumber);
        HubInfo named = call(c -> hotspot.setHubInfoName("Shed", c));
        assertEquals("Shed", named.name);
        // Each setter answers with the whole HubInfo, so the check that follows also shows that
        // the earlier name change was kept.
        HubInfo zoned = call(c -> hotspot.setHubInfoTimeZone(TimeZone.getTimeZone("Europe/Amsterdam"), c));
        assertEquals("Europe/Amsterdam", zoned.timeZone.getID());
        assertEquals("Shed", zoned.name);
    }

    @Test
    public void findsNetworksAndDiagnostics() throws Exception {
        List<WifiNetwork> networks = call(hotspot::getNearbyWifiNetworks);
        assertEquals("MyHomeA1B2C3", networks.get(0).ssid);
        // a sample's time comes over the wire in epoch milliseconds
        List<com.cyrifen.client.sdk.model.hub.WifiDiagnostic> diagnostics = call(hotspot::getHubWifiDiagnostics);
        assertEquals(60000, diagnostics.get(1).time.toEpochMilli() - diagnostics.get(0).time.toEpochMilli());
        // Consecutive samples are 60000 ms apart. A time read as seconds instead of milliseconds
        // would land near 1970 and fail this check against 2020.
        assertTrue(diagnostics.get(0).time.isAfter(java.time.Instant.parse("2020-01-01T00:00:00Z")));
    }

    @Test
    public void movesTheHubToTheHomeNetworkAndBack() throws Exception {
        Outcome<Void> refused = new Outcome<>();
        hotspot.connectToWifi("HomeNet", "wrong", refused);
        // A wrong password is refused with 35. The same connection then carries the second
        // attempt, so the refusal leaves the hotspot usable.
        assertEquals(35, refused.error());
        Outcome<Void> moved = new Outcome<>();
        hotspot.connectToWifi("HomeNet", "password1", moved);
        moved.get();
        // The first progress message has state 1 and the last has state 2. That last message's
        // ConnectToWifiProgressData names the SSID the hub was asked to join.
        assertEquals(1, moved.progress.get(0).state);
        SddProgressMessage joined = moved.progress.get(moved.progress.size() - 1);
        HotspotConnection.ConnectToWifiProgressData data = (HotspotConnection.ConnectToWifiProgressData) joined.data;
        assertEquals(2, joined.state);
        assertEquals(2, data.currentNetworkState);
        assertEquals("HomeNet", data.expectedSSID);
        // connect() is run again inside the operation before the hub info is requested.
        // savedWifiNetwork then shows that HomeNet was stored.
        HubInfo info = call(c -> { connect(); hotspot.getHubInfo(c); });
        assertEquals("HomeNet", info.savedWifiNetwork);
        Outcome<Void> back = new Outcome<>();
        // reconnectToWifi takes only the SSID and is expected to succeed for the network saved
        // above.
        hotspot.reconnectToWifi("HomeNet", back);
        back.get();
    }

    @Test
    public void setsUpAndRecoversTheAdminUser() throws Exception {
        // The explicit type argument fixes T as Boolean, so the result unboxes for assertFalse. No
        // admin exists before createAdminUser.
        assertFalse(this.<Boolean>call(hotspot::getAdminUserSetup));
        User admin = call(c -> hotspot.createAdminUser("Admin", "secret1", "admin@mail.example", true, c));
        assertEquals("Admin", admin.name);
        assertTrue(admin.admin);
        assertTrue(this.<Boolean>call(hotspot::getAdminUserSetup));
        // the phone is registered to the hub with the credentials the hub issued
        assertEquals(admin.userId, CredentialManager.getCredentials("demo009").getUserId());
        User recovered = call(c -> hotspot.recoverAdminPhone("Admin", "secret1", c));
        assertEquals(admin.userId, recovered.userId);
        // Recovery is off until a question has been set. Asking for the question and resetting the
        // password both fail with 6100 until then.
        assertFalse(this.<Boolean>call(c -> hotspot.getAdminUserRecoveryEnabled("Admin", c)));
        Outcome<String> question = new Outcome<>();
        hotspot.getAdminUserRecoveryQuestion("Admin", "admin@mail.example", question);
        assertEquals(6100, question.error());
        Outcome<User> reset = new Outcome<>();
        hotspot.recoverAdminUser("Admin", "admin@mail.example", "fido", "secret2", reset);
        assertEquals(6100, reset.error());

        // the recovery the admin set earlier over the hub connection
        SetupHubStandIn.setAdminRecovery("admin@mail.example", "First pet?", "fido");
        // Once setAdminRecovery has run, the question is given out, the answer "rex" fails with
        // 6102, and "fido" passes.
        assertEquals("First pet?", this.<String>call(c -> hotspot.getAdminUserRecoveryQuestion("Admin", "admin@mail.example", c)));
        Outcome<Boolean> wrong = new Outcome<>();
        hotspot.checkAdminUserRecoveryAnswer("Admin", "admin@mail.example", "rex", wrong);
        assertEquals(6102, wrong.error());
        assertTrue(this.<Boolean>call(c -> hotspot.checkAdminUserRecoveryAnswer("Admin", "admin@mail.example", "fido", c)));
        // Resetting with the right answer sets secret2. Phone recovery then accepts secret2 and
        // returns the same user id as before.
        this.<User>call(c -> hotspot.recoverAdminUser("Admin", "admin@mail.example", "fido", "secret2", c));
        assertEquals(admin.userId, this.<User>call(c -> hotspot.recoverAdminPhone("Admin", "secret2", c)).userId);
    }

    @Test
    public void worksTheDevices() throws Exception {
        // Each register code here is different, and each registration answers with a new
        // OpenerDevice.
        OpenerDevice garage = call(c -> hotspot.startDeviceRegister("0000000100000001", c));
        assertEquals("My Garage!", garage.name);
        String id = garage.deviceId;
        List<Device> devices = call(hotspot::getDevices);
        assertTrue(devices.stream().anyMatch(d -> d.deviceId.equals(id)));
        Device named = call(c -> hotspot.setDeviceName(id, "Side Door", c));
        assertEquals("Side Door", named.name);
        // The test expects command 16 to leave lightOn set on the device it gets back.
        OpenerDevice lit = (OpenerDevice) this.<Device>call(c -> hotspot.sendDeviceCommand(id, 16, c));
        assertTrue(lit.lightOn);
        DeviceAdvancedParameter autoClose = new DeviceAdvancedParameter();
        autoClose.code = 1;
        autoClose.value = 30;
        // The hub answers with the stored parameter, so the value 30 sent for code 1 comes back.
        assertEquals(30, this.<DeviceAdvancedParameter>call(c -> hotspot.setDeviceAdvancedParameter(id, autoClose, c)).value);
        // The answer is the updated device; after alias slot 5 is set to mode 57, its
        // partOpen1Mode is expected to carry 57.
        OpenerDevice aliased = call(c -> hotspot.setDevicePartOpenAlias(id, 5, 57, c));
        assertEquals(57, aliased.partOpen1Mode);
        // a closed door has no position to keep as a part-open preset
        Outcome<OpenerDevice> preset = new Outcome<>();
        hotspot.setDevicePartOpenPosition(id, 5, preset);
        assertEquals(1411, preset.error());
        assertEquals(id, this.<Device>call(c -> hotspot.startDeviceRefresh(id, c)).deviceId);
        assertFalse(this.<List<com.cyrifen.client.sdk.model.log.LogEntry>>call(c -> hotspot.getDeviceLogs(id, c)).isEmpty());
        // One device is deregistered normally and the other by force. After both, getDevices must
        // be empty, so these two were the only devices at that point.
        this.<Void>call(c -> hotspot.startDeviceDeregister(id, c));
        OpenerDevice gate = call(c -> hotspot.startDeviceRegister("0000000200000002", c));
        this.<Void>call(c -> hotspot.startDeviceForceDeregister(gate.deviceId, c));
        assertTrue(this.<List<Device>>call(hotspot::getDevices).isEmpty());
    }

    @Test
    public void refusesRequestsOfASessionTheHubForgot() throws Exception {
        SetupHubStandIn.restart();
        Outcome<HubInfo> info = new Outcome<>();
        hotspot.getHubInfo(info);
        assertEquals(31, info.error());
    }

    @Test
    public void refusesAnAnswerWhoseSignatureDoesNotHold() throws Exception {
        // Stays spoiled until the finally block, so a failed assertion cannot leave later tests
        // with signatures that never check.
        SetupHubStandIn.spoilSignatures(true);
        try {
            Outcome<HubInfo> info = new Outcome<>();
            hotspot.getHubInfo(info);
            assertEquals(33, info.error());
        } finally {
            SetupHubStandIn.spoilSignatures(false);
        }
    }

    @Test
    public void timesOutAStalledProcess() throws Exception {
        SetupHubStandIn.stall(true);
        try {
            Outcome<HubInfo> info = new Outcome<>();
            hotspot.getHubInfo(info);
            assertEquals(SdkProcess.STATUS_TIMED_OUT, info.error());
        } finally {
            SetupHubStandIn.stall(false);
        }
    }

    @Test
    public void cancelsADeregistration() throws Exception {
        OpenerDevice gate = call(c -> hotspot.startDeviceRegister("0000000300000003", c));
        Outcome<Void> deregistered = new Outcome<>();
        SddCancellable cancellable = hotspot.startDeviceDeregister(gate.deviceId, deregistered);
        // Waits for the first progress message, so cancel() hits a deregistration that is already
        // under way.
        while (deregistered.progress.isEmpty()) {
            Thread.sleep(20);
        }
        cancellable.cancel();
        // Cancelling gives STATUS_ABORTED and leaves the device registered, which getDevice
        // confirms. The forced deregistration then removes it.
        assertEquals(SdkProcess.STATUS_ABORTED, deregistered.error());
        assertNotNull(this.<Device>call(c -> hotspot.getDevice(gate.deviceId, c)));
        this.<Void>call(c -> hotspot.startDeviceForceDeregister(gate.deviceId, c));
    }
}
