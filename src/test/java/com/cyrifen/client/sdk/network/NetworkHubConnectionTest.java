package com.cyrifen.client.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyrifen.client.sdk.AuthenticationState;
import com.cyrifen.client.sdk.CallbackAdapter;
import com.cyrifen.client.sdk.ConnectedState;
import com.cyrifen.client.sdk.HubConnection;
import com.cyrifen.client.sdk.HubConnectionListener;
import com.cyrifen.client.sdk.HubConnectionState;
import com.cyrifen.client.sdk.SddException;
import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.hotspot.Outcome;
import com.cyrifen.client.sdk.api.hub.GetHubInfoRequest;
import com.cyrifen.client.sdk.demo.DemoHubFactory;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.hub.HubInfo;
import com.cyrifen.client.sdk.model.integration.IntegrationInfo;
import com.cyrifen.client.sdk.model.notification.NotificationPreference;
import com.cyrifen.client.sdk.model.user.Phone;
import com.cyrifen.client.sdk.model.user.User;
import com.cyrifen.client.sdk.model.user.UserTimePermissions;
import com.cyrifen.client.sdk.rsa.CredentialManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import au.com.obrenex.controlladoor.host.AndroidKeyStoreStandIn;
import standin.HubStandIn;

/**
 * A hub over the network as an app reaches it through SddSdk, against the stand-in hub and cloud
 * (stubs/hub): registration, login and connection over the LAN or the cloud, requests and events,
 * and the checks each packet from the hub must pass.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkHubConnectionTest {
    private static final String HUB_ID = HubStandIn.HUB_ID;
    /**
     * This is the one SDK instance for every test, which is why tearDown must undo registration
     * and pausing.
     */
    private final SddSdk sdk = SddSdk.getInstance();

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        HubStandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        // Resumed first, so a test that paused and failed before resuming does not leave later
        // tests offline.
        sdk.resumeNetworkActivity();
        if (sdk.getRegisteredHubIds().contains(HUB_ID)) {
            ((NetworkHubConnection) sdk.getHubConnection(HUB_ID)).stopChannels();
            // The call waits for the deregistration's callback; an error fails tearDown with
            // SddException.
            call(callback -> sdk.deregisterCredentials(HUB_ID, callback));
        }
    }

    @AfterClass
    public static void stopStandIn() {
        HubStandIn.stop();
    }

    @Test
    public void registersWithAnAccessCode() throws Exception {
        // Registration by access code returns the hub id directly, without a callback.
        assertEquals(HUB_ID, sdk.registerNewCredentials(HubStandIn.ACCESS_CODE, "Home"));
        assertTrue(sdk.getRegisteredHubIds().contains(HUB_ID));
        // the cloud refuses an unknown code with 403
        assertEquals(32, errorOf(callback -> sdk.registerNewCredentials("ACCESS-0000", "Home", callback)));
    }

    @Test
    public void logsInAndConnectsOverLan() throws Exception {
        HubConnection hub = loggedIn();
        // The hub is logged in but not connected, so getDevices is refused with 30 until connect
        // succeeds.
        assertEquals(30, errorOf(hub::getDevices));
        call(hub::connect);
        HubConnectionState state = hub.getConnectionState();
        // Channel 1 is expected here, with LAN Wi-Fi on; the next test expects channel 2 with
        // Wi-Fi off.
        assertEquals(1, (int) state.selectedChannel);
        assertEquals(ConnectedState.CONNECTED, state.connectedState);
        assertEquals(AuthenticationState.AUTHENTICATED, state.authenticationState);
    }

    @Test
    public void logsInAndConnectsOverTheCloudWithoutLan() throws Exception {
        HubStandIn.setWifi(false);
        HubConnection hub = connected();
        assertEquals(2, (int) hub.getConnectionState().selectedChannel);
        assertEquals(ConnectedState.CONNECTED, hub.getConnectionState().connectedState);
    }

    @Test
    public void answersRequestsAndPushesEvents() throws Exception {
        HubConnection hub = connected();
        List<Device> devices = call(hub::getDevices);
        assertEquals(4, devices.size());
        CountDownLatch changed = new CountDownLatch(1);
        // The listener is set before the command, so the devices-changed event the command
        // triggers cannot be missed. The latch allows up to 10 s because the event arrives apart
        // from the command's answer.
        hub.setListener(new HubConnectionListener() {
            @Override
            public void onDevicesChanged(List<Device> devices) {
                changed.countDown();
            }
        });
        Device device = call(callback -> hub.sendDeviceCommand("device1001", 2, callback));
        assertEquals("device1001", device.deviceId);
        assertTrue(changed.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void usersAndTheSessionsOwnUserAndPhoneCrossTheWire() throws Exception {
        HubConnection hub = connected();
        // The session's user is Alice of the demo hub. Its phone is the one in this phone's stored
        // credentials for the hub.
        assertEquals(DemoHubFactory.ALICE_USER_ID, ((User) call(hub::getMyUser)).userId);
        String phoneId = CredentialManager.getInstance().getCredentials(HUB_ID).getPhoneId();
        assertEquals(phoneId, ((Phone) call(hub::getMyUserPhone)).phoneId);

        UserTimePermissions times = new UserTimePermissions();
        times.startDateTime = LocalDateTime.of(2030, 1, 1, 8, 0);
        User carol = call(callback -> hub.createUser("Carol", times, new HashMap<>(), callback));
        assertEquals(times.startDateTime, carol.timePermissions.startDateTime);
        // requests that carry the session's user ("pin", "userPin") and phone ("phoneId") act on them
        NotificationPreference created = call(callback -> hub.createNotificationPreference(1, "device1001", callback));
        // The preference is tied to the session's phone, though no phone id was passed.
        assertEquals(phoneId, created.phoneId);
        List<NotificationPreference> preferences = call(hub::getMyNotificationPreferences);
        // The newly created preference is the last one listed.
        assertEquals(created.notificationId, preferences.get(preferences.size() - 1).notificationId);
        assertTrue(((IntegrationInfo) call(hub::getIntegrationInfo)).googleHomeAccounts.size() > 0);
        assertEquals(phoneId, ((Phone) call(callback -> hub.setMyUserPhonePushConfiguration("push-token", callback))).phoneId);
    }

    @Test
    public void theNextLoginTakesTheChangedPassword() throws Exception {
        HubConnection hub = connected();
        // A wrong old password is refused with 6015. After the change the old password is refused
        // the same way at login, which shows the change reached the next login.
        assertEquals(6015, errorOf(callback -> hub.setMyUserPassword("not-secret", "Tr0ub4dor", callback)));
        call(callback -> hub.setMyUserPassword(HubStandIn.USER_PASSWORD, "Tr0ub4dor", callback));
        call(hub::logout);
        assertEquals(6015, errorOf(callback -> hub.login(HubStandIn.USER_PASSWORD, true, callback)));
        call(callback -> hub.login("Tr0ub4dor", true, callback));
        call(hub::connect);
        // Restores USER_PASSWORD, which loggedIn() logs in with.
        call(callback -> hub.setMyUserPassword("Tr0ub4dor", HubStandIn.USER_PASSWORD, callback));
    }

    @Test
    public void registeringARegisteredHubAgainKeepsItsConnectionWorking() throws Exception {
        // Counts the user's phones before registering the same access code again. The second
        // registration adds one phone, so for example 1 becomes 2, and the connection still
        // answers.
        int phones = ((User) call(connected()::getMyUser)).phones.size();
        sdk.registerNewCredentials(HubStandIn.ACCESS_CODE, "Home");
        HubConnection hub = connected();
        assertEquals(phones + 1, ((User) call(hub::getMyUser)).phones.size());
        assertEquals(HUB_ID, ((HubInfo) call(hub::getHubInfo)).hubId);
    }

    @Test
    public void updatesTheHubsFirmware() throws Exception {
        HubConnection hub = connected();
        // An update to 1.2.0 is on offer. After startHubUpdate finishes, none is offered and the
        // hub reports 1.2.0 as its version.
        assertEquals("1.2.0", call(hub::getHubUpdateAvailable));
        Outcome<String> updated = new Outcome<>();
        hub.startHubUpdate(updated);
        updated.get();
        assertEquals(202, updated.progress.get(0).state);
        assertNull(call(hub::getHubUpdateAvailable));
        assertEquals("1.2.0", ((HubInfo) call(hub::getHubInfo)).version);
    }

    @Test
    public void aProgressAnswerHandsOnWhatTheHubSent() {
        // Feeds raw answers to a request with no hub involved. A progress answer's result reaches
        // the progress message as its JSON text, and a null result as null.
        Outcome<HubInfo> outcome = new Outcome<>();
        GetHubInfoRequest request = new GetHubInfoRequest();
        request.setCallback(new CallbackAdapter<>(outcome));
        request.onResponse("{\"progress\":202,\"result\":null}");
        request.onResponse("{\"progress\":203,\"result\":{\"step\":1}}");
        assertNull(outcome.progress.get(0).data);
        assertEquals("{\"step\":1}", outcome.progress.get(1).data);
    }

    @Test
    public void pausesAndResumesNetworkActivity() throws Exception {
        HubConnection hub = connected();
        // Pausing drops the connection at once, and requests fail with 56. After resuming, the
        // connection comes back by itself, which await polls for.
        sdk.pauseNetworkActivity();
        assertEquals(ConnectedState.NOT_CONNECTED, hub.getConnectionState().connectedState);
        assertEquals(56, errorOf(hub::getDevices));
        sdk.resumeNetworkActivity();
        await(() -> hub.getConnectionState().connectedState == ConnectedState.CONNECTED);
        call(hub::getDevices);
    }

    @Test
    public void deregistersCredentials() throws Exception {
        // Registered directly rather than through loggedIn(). Deregistering here leaves tearDown
        // nothing to clean up.
        sdk.registerNewCredentials(HubStandIn.ACCESS_CODE, "Home");
        call(callback -> sdk.deregisterCredentials(HUB_ID, callback));
        assertFalse(sdk.getRegisteredHubIds().contains(HUB_ID));
        try {
            // An unregistered hub id throws SddException with 69 instead of returning a
            // connection.
            sdk.getHubConnection(HUB_ID);
            throw new AssertionError("still known");
        } catch (SddException e) {
            assertEquals(69, e.getErrorCode());
        }
    }

    @Test
    public void answerWithBadSignatureOrMacFails33AndEndsTheSession() throws Exception {
        // Each spoiled field fails the request with 33 and ends the session, so connected() logs
        // in again on the next pass.
        for (String field : new String[] {"signature", "mac"}) {
            HubConnection hub = connected();
            HubStandIn.spoilNextAnswer(field);
            assertEquals(field, 33, errorOf(hub::getDevices));
            await(() -> hub.getConnectionState().authenticationState == AuthenticationState.NOT_AUTHENTICATED);
        }
    }

    @Test
    public void answerOutsideTheClockWindowFails59() throws Exception {
        HubConnection hub = connected();
        HubStandIn.spoilNextAnswer("time");
        // The test expects an answer whose time lies outside the accepted window to fail with 59.
        assertEquals(59, errorOf(hub::getDevices));
    }

    /** Registered, the hub found, and logged in with a remembered login. */
    private HubConnection loggedIn() throws Exception {
        // Registers only when the hub is not registered yet, so tests that registered first don't
        // register twice.
        if (!sdk.getRegisteredHubIds().contains(HUB_ID)) {
            sdk.registerNewCredentials(HubStandIn.ACCESS_CODE, "Home");
        }
        HubStandIn.awaitAvailable(HUB_ID);
        HubConnection hub = sdk.getHubConnection(HUB_ID);
        call(callback -> hub.login(HubStandIn.USER_PASSWORD, true, callback));
        return hub;
    }

    private HubConnection connected() throws Exception {
        HubConnection hub = loggedIn();
        call(hub::connect);
        return hub;
    }

    /** Waits up to 10 s for the condition. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 100 tries 100 ms apart give the 10 s. The final check fails the test if the condition
        // never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The operation's result, or its error code thrown as an SddException. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T call(Consumer<Outcome> operation) throws Exception {
        // A raw Outcome lets one helper serve every result type. The caller's target type picks T,
        // which is why some call sites cast the result or give a type argument.
        Outcome outcome = new Outcome();
        operation.accept(outcome);
        return (T) outcome.get();
    }

    @SuppressWarnings("rawtypes")
    private static int errorOf(Consumer<Outcome> operation) throws Exception {
        // Fails with AssertionError when the operation succeeds instead of giving an error.
        Outcome outcome = new Outcome();
        operation.accept(outcome);
        return outcome.error();
    }
}
