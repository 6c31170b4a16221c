/*
 * Drives SddHubConnectionModule through ReactHarness.call with HUB prepended to every argument
 * list, so each call passes through reflection, argument conversion and a promise the harness
 * waits on. The helpers build on one another: call asserts the promise settled, resolved asserts
 * it was not rejected, map and array cast its value, and rejects compares the code and, when
 * given, the message. Tests that wait for events note the size of harness.events before acting and
 * let event scan only from that index. Steps inside a test depend on earlier ones, since each
 * reads demo state that the previous calls changed.
 */
package au.com.obrenex.controlladoor.sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.com.obrenex.controlladoor.host.ReactHarness;
import au.com.obrenex.controlladoor.host.ScriptPromise;

import com.cyrifen.client.sdk.SddSdk;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * SddHubConnectionModule as BndPackage creates it, driving the SDK's demo hub "demo001" (fresh
 * for each test: connected, logged in as Alice).
 */
@RunWith(RobolectricTestRunner.class)
public class SddHubConnectionModuleTest {
    /**
     * The hub id each module call gets as its first argument.
     */
    static final String HUB = "demo001";
    private ReactHarness harness;

    @Before
    public void setUp() throws Exception {
        // Demo mode is switched on before the harness constructor creates the modules.
        SddSdk.getInstance().setDemo(true);
        // With null output nothing is printed, but events are still recorded.
        harness = new ReactHarness(null);
    }

    @After
    public void tearDown() {
        SddSdk.getInstance().setDemo(false);
    }

    /** A module call on HUB; the promise must have settled. */
    ScriptPromise call(String method, Object... args) throws Exception {
        // HUB goes first: call("getDevice", "device1002") sends ["demo001", "device1002"].
        Object[] all = new Object[args.length + 1];
        all[0] = HUB;
        System.arraycopy(args, 0, all, 1, args.length);
        ScriptPromise promise = harness.call("SddHubConnectionModule", method, all);
        // The harness waits about 20 seconds; a promise still pending after that fails the test
        // here.
        assertNotEquals(method + " settles", "pending", promise.toString());
        return promise;
    }

    Object resolved(String method, Object... args) throws Exception {
        ScriptPromise promise = call(method, args);
        // The failure message carries the promise's text, such as its reject code and message.
        assertFalse(method + ": " + promise, promise.isRejected());
        return promise.value;
    }

    ReadableMap map(String method, Object... args) throws Exception {
        return (ReadableMap) resolved(method, args);
    }

    ReadableArray array(String method, Object... args) throws Exception {
        return (ReadableArray) resolved(method, args);
    }

    /**
     * A null message means only the code is compared.
     */
    void rejects(String code, String message, String method, Object... args) throws Exception {
        ScriptPromise promise = call(method, args);
        assertEquals(method, code, promise.code);
        if (message != null) assertEquals(method, message, promise.message);
    }

    /** JSON text as the harness passes JavaScript's maps and arrays. */
    static Object json(String text) throws Exception {
        // Gives a JSONObject, JSONArray or plain value, which the harness turns into a ReadableMap
        // or ReadableArray where the parameter asks for one.
        return new JSONTokener(text).nextValue();
    }

    /** Waits for an event emitted from index from on whose text holds all the parts. */
    String event(int from, String... parts) throws InterruptedException {
        // Up to 100 polls 50 ms apart, about 5 seconds. The scan holds the synchronized list's
        // lock because emits can add from other threads, and the sleep sits outside the lock so
        // those adds are not held up. Matching is by substring on the recorded "NAME payload"
        // text, and the first match in order is returned.
        for (int wait = 0; wait < 100; wait++) {
            synchronized (harness.events) {
                for (String event : harness.events.subList(from, harness.events.size())) {
                    boolean all = true;
                    for (String part : parts) all &= event.contains(part);
                    if (all) return event;
                }
            }
            Thread.sleep(50);
        }
        fail("No event with " + String.join(", ", parts) + " in " + harness.events);
        // Never reached, as fail throws; it is there only for the compiler.
        return null;
    }

    static String ids(ReadableArray array, String key) {
        StringBuilder ids = new StringBuilder();
        // Each value is followed by a space, so three cameras give "uid5605 uid5606 uid5607 ".
        for (int i = 0; i < array.size(); i++) ids.append(array.getMap(i).getString(key)).append(' ');
        return ids.toString();
    }

    @Test
    public void connectsLogsInAndOutWithStateEvents() throws Exception {
        // Listeners are started first, as in every test here that waits for an event.
        assertNull(resolved("startListeners"));
        ReadableMap state = map("getConnectionState");
        assertEquals("CONNECTED", state.getString("connectedState"));
        assertEquals("AUTHENTICATED", state.getString("authenticationState"));
        assertEquals("WEB", state.getString("selectedChannel"));

        // Later event searches start here, so events from before are ignored.
        int from = harness.events.size();
        assertNull(resolved("logout"));
        event(from, "HUB_CONNECTION_CONNECTION_STATE_CHANGED", "hubId=" + HUB, "authenticationState=NOT_AUTHENTICATED");
        // While logged out, a wrong password rejects with 6015, and the next login succeeds.
        rejects("SDD_ERROR_6015", "(6015) Incorrect Username or Password Entered", "login", "x", false);
        assertNull(resolved("login", "secret", false));
        // The search starts from the same index, so an AUTHENTICATING event emitted any time since
        // the logout matches.
        event(from, "authenticationState=AUTHENTICATING");

        assertNull(resolved("disconnect"));
        assertEquals("NOT_CONNECTED", map("getConnectionState").getString("connectedState"));
        assertNull(resolved("connect"));
        // After connect resolves, a CONNECTING event turns up, and the state read next is
        // CONNECTED.
        event(from, "connectedState=CONNECTING");
        assertEquals("CONNECTED", map("getConnectionState").getString("connectedState"));
    }

    @Test
    public void readsAndSetsHubInfo() throws Exception {
        assertEquals("Home", map("getHubInfo").getString("name"));
        // Setters resolve with the updated info, so the new name is read from the result.
        assertEquals("Shed Hub", map("setHubInfoName", "Shed Hub").getString("name"));

        ReadableArray zones = array("listTimezoneIds");
        assertTrue(zones.toArrayList().contains("Australia/Perth"));
        // The default is the JVM's default zone, not the hub's.
        assertEquals(TimeZone.getDefault().getID(), resolved("getDefaultTimezoneId"));
        assertEquals("Australia/Perth", map("setHubInfoTimeZone", "Australia/Perth").getString("timeZone"));
        // An unknown zone rejects, and the read that follows shows Perth kept.
        rejects("TIMEZONE_INVALID", "Invalid timezone supplied", "setHubInfoTimeZone", "Nowhere/City");
        assertEquals("Australia/Perth", map("getHubInfo").getString("timeZone"));

        // a demo hub has no update, and is not on legacy firmware
        assertNull(resolved("getHubUpdateAvailable"));
        assertNull(resolved("startHubUpdate"));
        rejects("SDD_ERROR_67", null, "startHubUpdateLegacy", "secret");
    }

    @Test
    public void listsCommandsAndRenamesDevices() throws Exception {
        resolved("startListeners");
        ReadableArray devices = array("getDevices");
        // The demo hub starts with four devices.
        assertEquals(4, devices.size());
        assertTrue(ids(devices, "name").contains("My Dual Gate"));
        ReadableMap gate = map("getDevice", "device1002");
        assertEquals("My Gate", gate.getString("name"));
        assertEquals(2, gate.getInt("deviceType"));

        int from = harness.events.size();
        // Command 2 resolves with the device and emits DEVICES_CHANGED naming it.
        assertEquals("device1001", map("sendDeviceCommand", "device1001", 2).getString("deviceId"));
        event(from, "HUB_CONNECTION_DEVICES_CHANGED", "hubId=" + HUB, "deviceId=device1001");

        assertEquals("Front Garage", map("setDeviceName", "device1001", "Front Garage").getString("name"));
        // A two-character name falls under the three-character minimum.
        rejects("SDD_ERROR_1100", "(1100) Device name too short (Minimum 3 characters)",
                "setDeviceName", "device1001", "ab");
    }

    @Test
    public void registersRefreshesAndDeregistersDevices() throws Exception {
        resolved("startListeners");
        // This registration code yields device4932, which the later steps refresh and remove.
        ReadableMap added = map("startDeviceRegister", "0000000200000002");
        assertEquals("device4932", added.getString("deviceId"));
        assertEquals("My Gate!", added.getString("name"));
        // A four-digit code is refused with 1200.
        rejects("SDD_ERROR_1200", "(1200) Invalid device registration code", "startDeviceRegister", "1234");

        int from = harness.events.size();
        assertEquals("device4932", map("startDeviceRefresh", "device4932").getString("deviceId"));
        event(from, "HUB_CONNECTION_DEVICE_REFRESH_PROGRESS", "hubId=" + HUB);
        from = harness.events.size();
        assertNull(resolved("startDeviceDeregister", "device4932"));
        event(from, "HUB_CONNECTION_DEVICE_DEREGISTER_PROGRESS", "hubId=" + HUB);
        // The first DEVICES_CHANGED since the deregistration no longer lists device4932, and
        // refreshing it afterwards fails with 20.
        assertFalse(event(from, "HUB_CONNECTION_DEVICES_CHANGED").contains("device4932"));
        rejects("SDD_ERROR_20", "(20) Device (i.e. opener) not found", "startDeviceRefresh", "device4932");
    }

    @Test
    public void aDoorSentOpenMovesAsTimePasses() throws Exception {
        // The door moves only as the running clock advances the app's time: after 3 seconds it is
        // part way, strictly between 0 and 100, and after 9 more, 12 in all, it reads 100.
        resolved("sendDeviceCommand", "device1001", 2);
        harness.clock.sleep(3000);
        int position = map("getDevice", "device1001").getInt("position");
        assertTrue("part way: " + position, position > 0 && position < 100);
        harness.clock.sleep(9000);
        assertEquals(100, map("getDevice", "device1001").getInt("position"));
    }

    @Test
    public void setsAdvancedAccessParametersPartOpenAndReadsLogs() throws Exception {
        // device1001 is set moving here, and a later step stops it part way.
        resolved("sendDeviceCommand", "device1001", 2);
        // The map arrives as a ReadableMap; of the seven weekdays, index 1 is false and reads back
        // so.
        ReadableMap access = map("setDeviceAdvancedAccess", "device1001", json(
                "{\"enabled\":true,\"daysOfWeek\":[true,false,true,false,true,false,true],"
                        + "\"dailyStartTime\":\"07:30\",\"dailyEndTime\":\"18:00\"}"))
                .getMap("advancedAccess");
        assertTrue(access.getBoolean("enabled"));
        assertEquals("07:30", access.getString("dailyStartTime"));
        assertEquals("18:00", access.getString("dailyEndTime"));
        assertFalse(access.getArray("daysOfWeek").getBoolean(1));

        ReadableMap parameter = map("setDeviceAdvancedParameter", "device1001", 1, 30);
        assertEquals(1, parameter.getInt("code"));
        assertEquals(30, parameter.getInt("value"));

        // Alias 5 with mode 55 gives 55 for the first part-open mode and 58 for the second.
        ReadableMap alias = map("setDevicePartOpenAlias", "device1001", 5, 55);
        assertEquals(55, alias.getInt("partOpen1Mode"));
        assertEquals(58, alias.getInt("partOpen2Mode"));

        // A part-open position is taken where the door stands, stopped part way (the demo door
        // moves by the clock, which Robolectric holds until told).
        rejects("SDD_ERROR_1411", null, "setDevicePartOpenPosition", "device1002", 5);
        // This jumps the app clock 3 seconds at once instead of waiting wall time, and device1002
        // had no command in this test before its refusal. Later harness idles find the app clock
        // ahead of wall time and advance it by nothing until wall time catches up, as RunningClock
        // never moves by less than zero.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Command 3 goes to device1001 before the position is taken, and the position call then
        // resolves with that device.
        resolved("sendDeviceCommand", "device1001", 3);
        assertEquals("device1001", map("setDevicePartOpenPosition", "device1001", 5).getString("deviceId"));

        ReadableArray logs = array("getDeviceLogs", "device1001");
        // Logs are non-empty, and the first belongs to device1001.
        assertTrue(logs.size() > 0);
        assertEquals("device1001", logs.getMap(0).getString("deviceId"));
    }

    @Test
    public void registersAndSetsUpCameras() throws Exception {
        // Registering uid5605 gives device5605, which discovery later shows as registered.
        ReadableMap camera = map("startCameraRegister", "uid5605");
        assertEquals("device5605", camera.getString("deviceId"));
        assertEquals("uid5605", camera.getString("cameraUid"));

        ReadableMap motion = map("setCameraMotionDetectionSettings", "device1004", true, 3);
        assertTrue(motion.getBoolean("motionDetectionEnabled"));
        assertEquals(3, motion.getInt("motionDetectionSensitivity"));
        ReadableMap audio = map("setCameraAudioDetectionSettings", "device1004", true, 2);
        assertTrue(audio.getBoolean("audioDetectionEnabled"));
        assertEquals(2, audio.getInt("audioDetectionSensitivity"));
        // The booleans set audio and then motion recording: true, false gives audio on and motion
        // off.
        ReadableMap recording = map("setCameraSDRecordingSettings", "device1004", true, false);
        assertTrue(recording.getBoolean("audioDetectionRecordingEnabled"));
        assertFalse(recording.getBoolean("motionDetectionRecordingEnabled"));
        assertEquals("device1004", map("startCameraFormatSDCard", "device1004").getString("deviceId"));
        assertEquals("device1001", map("setDevicePairedCameras", "device1001", json("[\"device1004\"]")).getString("deviceId"));

        // uid5605 is registered above, uid5606 not until startCameraRegister
        ReadableArray found = array("startCameraNetworkDiscovery");
        // Found here in uid order, index 0 is uid5605 (registered) and index 1 is uid5606 (not);
        // registering uid5606 flips index 1.
        assertEquals("uid5605 uid5606 uid5607 ", ids(found, "cameraUid"));
        assertTrue(found.getMap(0).getBoolean("registered"));
        assertFalse(found.getMap(1).getBoolean("registered"));
        map("startCameraRegister", "uid5606");
        assertTrue(array("startCameraNetworkDiscovery").getMap(1).getBoolean("registered"));
        assertEquals("MyHomeA1B2C3", resolved("getCameraSetupWifiInfo"));
    }

    @Test
    public void createsChangesAndDeletesUsers() throws Exception {
        // Two users at the start; two more are created below and one is deleted, which leaves the
        // three that deleteUser's result holds.
        ReadableArray users = array("getUsers");
        assertEquals(2, users.size());
        assertEquals("Bob", map("getUser", "user1002").getString("name"));

        // The end time comes before the start: "18:00" then "07:30" read back as dailyEndTime and
        // dailyStartTime. Then come the weekdays, the end date, a one-time limit of {"value":3}
        // read back as 3, a null, the start date and the device permissions.
        ReadableMap carol = map("createUser", "Carol", "18:00", "07:30",
                json("[false,true,true,true,true,true,false]"), "2030-12-31T23:59", json("{\"value\":3}"), null,
                "2030-01-01T08:00",
                json("[{\"deviceId\":\"device1001\",\"devicePermissions\":{\"accessLevel\":2,"
                        + "\"deviceHistoryEnabled\":true,\"notificationsEnabled\":false}}]"));
        assertEquals("Carol", carol.getString("name"));
        assertFalse(carol.getBoolean("admin"));
        ReadableMap time = carol.getMap("timePermissions");
        assertEquals("07:30", time.getString("dailyStartTime"));
        assertEquals("18:00", time.getString("dailyEndTime"));
        assertEquals("2030-01-01T08:00", time.getString("startDateTime"));
        assertEquals("2030-12-31T23:59", time.getString("endDateTime"));
        assertEquals(3, time.getInt("oneTimeLimit"));
        assertTrue(time.getArray("daysOfWeek").getBoolean(1));
        ReadableMap garage = carol.getMap("devicePermissions").getMap("device1001");
        assertEquals(2, garage.getInt("accessLevel"));
        assertTrue(garage.getBoolean("deviceHistoryEnabled"));
        // The generated id is used for every later change to this user.
        String carolId = carol.getString("userId");

        assertTrue(map("createAdminUser", "Dave").getBoolean("admin"));
        assertEquals("Caroline", map("setUserName", carolId, "Caroline").getString("name"));
        assertEquals("carol@mail.example", map("setUserEmail", carolId, "carol@mail.example").getString("email"));
        ReadableMap permitted = map("setUserDevicePermissions", carolId, json(
                "[{\"deviceId\":\"device1002\",\"devicePermissions\":{\"accessLevel\":1}}]"));
        assertEquals(1, permitted.getMap("devicePermissions").getMap("device1002").getInt("accessLevel"));
        assertTrue(map("setUserAdmin", carolId, true).getBoolean("admin"));
        // A reset resolves with a non-empty temporary password.
        assertTrue(map("resetUserPassword", carolId).getString("temporaryPassword").length() > 0);
        // Unlike createUser, the start time comes first here: "06:00" then "20:00" read back as
        // start and end.
        map("setUserTimePermissions", carolId, "06:00", "20:00", null, null, null, json("{}"), null);
        ReadableMap read = map("getUser", carolId);
        // The admin flag set earlier survives the change to time permissions.
        assertTrue(read.getBoolean("admin"));
        assertEquals("06:00", read.getMap("timePermissions").getString("dailyStartTime"));
        assertEquals("20:00", read.getMap("timePermissions").getString("dailyEndTime"));

        ReadableArray left = array("deleteUser", carolId);
        assertEquals(3, left.size());
        assertFalse(ids(left, "userId").contains(carolId));
    }

    @Test
    public void changesMyPasswordAndRecovery() throws Exception {
        ReadableMap me = map("getMyUser");
        // The logged-in user is user1001, with three phones.
        assertEquals("user1001", me.getString("userId"));
        assertEquals(3, me.getArray("phones").size());
        assertEquals("Alice", map("setMyUserPassword", "any", "newpass1").getString("name"));
        // A first change with "any" resolves, and a later one with "wrong" is refused with 6015.
        rejects("SDD_ERROR_6015", null, "setMyUserPassword", "wrong", "newpass2");

        assertEquals("What was your first pet's name?", resolved("getMyUserForgotPasswordRecoveryQuestion"));
        // The answer "rex" rejects with 6102, and "fido" at the next step resolves.
        rejects("SDD_ERROR_6102", "(6102) Security answer provided does not match saved security answer.",
                "startMyUserForgotPasswordRecovery", "rex");
        assertNull(resolved("startMyUserForgotPasswordRecovery", "fido"));
        assertEquals("Favourite colour?", map("setMyUserPasswordRecovery", "alice@mail.example",
                "Favourite colour?", "blue").getString("passwordRecoveryQuestion"));
        assertEquals("user1001", map("resetMyUserPasswordRecovery").getString("userId"));
        // After resetMyUserPasswordRecovery, asking for the question rejects as not enabled.
        rejects("SDD_ERROR_PASSWORD_RECOVERY_NOT_ENABLED", null, "getMyUserForgotPasswordRecoveryQuestion");

        assertEquals("user1001", map("startMyUserAccess").getString("userId"));
    }

    @Test
    public void managesPhones() throws Exception {
        // user1001 starts with three phones, and a new one comes back with a phoneRegistration
        // entry.
        assertEquals(3, array("getUserPhones", "user1001").size());
        ReadableMap tablet = map("createUserPhone", "user1001", "Tablet");
        assertEquals("Tablet", tablet.getString("name"));
        assertTrue(tablet.hasKey("phoneRegistration"));
        assertEquals("Work Phone", map("setUserPhoneName", "user1001", "user1001-p2", "Work Phone").getString("name"));
        assertFalse(map("setUserPhoneEnabled", "user1001", "user1001-p2", false).getBoolean("enabled"));
        assertNull(resolved("deleteUserPhone", "user1001", "user1001-p2"));
        // After the delete, user1001-p2 is gone from the list.
        assertFalse(ids(array("getUserPhones", "user1001"), "phoneId").contains("user1001-p2"));

        // The own phone is user1001-p1, and setting its push configuration resolves with the same
        // phone.
        assertEquals("user1001-p1", map("getMyUserPhone").getString("phoneId"));
        assertEquals("user1001-p1", map("setMyUserPhonePushConfiguration", "push-token").getString("phoneId"));
    }

    @Test
    public void managesNotificationPreferences() throws Exception {
        // One preference exists at the start.
        assertEquals(1, array("getMyNotificationPreferences").size());
        // Times are seconds after midnight inside {"value":…} maps: 27000 s is 7.5 h and reads
        // back "07:30", 64800 s reads "18:00"; the duration 3600 comes back unchanged, and weekday
        // index 5 is false.
        ReadableMap created = map("createNotificationPreference", 1, "device1001", json("{\"value\":3600}"),
                json("{\"value\":27000}"), json("{\"value\":64800}"), json("[true,true,true,true,true,false,false]"));
        assertEquals(1, created.getInt("notificationType"));
        assertEquals("device1001", created.getString("deviceId"));
        assertEquals(3600, created.getInt("duration"));
        assertEquals("07:30", created.getString("startTimeOfDay"));
        assertEquals("18:00", created.getString("endTimeOfDay"));
        assertFalse(created.getArray("daysOfWeek").getBoolean(5));
        int id = created.getInt("notificationId");

        // The weekdays are null here; a start of 3600 s reads back "01:00", and the duration
        // becomes 60.
        ReadableMap changed = map("setMyNotificationPreference", id, json("{\"value\":60}"),
                json("{\"value\":3600}"), json("{\"value\":7200}"), null);
        assertEquals(60, changed.getInt("duration"));
        assertEquals("01:00", changed.getString("startTimeOfDay"));
        assertEquals(60, map("getMyNotificationPreference", id).getInt("duration"));
        // Id 0 deletes without error.
        assertNull(resolved("deleteNotificationPreference", 0));
        // the next preference takes no id another one holds
        assertNotEquals(id, map("createNotificationPreference", 2, "device1002", json("{}"), json("{}"), json("{}"), null)
                .getInt("notificationId"));
        // Once deleted, fetching that id rejects with 4000.
        assertNull(resolved("deleteNotificationPreference", id));
        rejects("SDD_ERROR_4000", "(4000) Integration - Preference not found", "getMyNotificationPreference", id);
        assertNull(resolved("deleteNotificationPreferencesAll"));
        // deleteNotificationPreferencesAll leaves none.
        assertEquals(0, array("getMyNotificationPreferences").size());

        ReadableArray history = array("getMyNotificationHistory");
        // History holds three entries, newest first: the test notification then sits at index 0 of
        // four.
        assertEquals(3, history.size());
        assertEquals("My Garage Opened", history.getMap(0).getString("text"));
        assertTrue(map("getMyNotificationsSupported").getMap("deviceNotificationTypes").hasKey("device1001"));
        assertEquals("Test notification from Home", resolved("startNotificationTest"));
        history = array("getMyNotificationHistory");
        assertEquals(4, history.size());
        assertEquals("Test notification from Home", history.getMap(0).getString("text"));
    }

    @Test
    public void managesRemoteControls() throws Exception {
        resolved("startListeners");
        // The demo hub starts with two remotes, ids 0 and 1.
        assertEquals(2, array("getRemoteControls").size());
        assertEquals(1, map("getRemoteControl", 1).getInt("remoteId"));
        assertEquals("user1002", map("setRemoteControlUser", 1, "user1002").getString("assignedUserId"));
        assertTrue(map("getRemoteControlCodesetOptions").hasKey("device1001"));

        int from = harness.events.size();
        // Deleting remote 0 leaves only remote 1 and emits REMOTES_CHANGED, and fetching 0 then
        // fails with 5000.
        ReadableArray left = array("deleteRemoteControl", 0);
        assertEquals(1, left.size());
        assertEquals(1, left.getMap(0).getInt("remoteId"));
        event(from, "HUB_CONNECTION_REMOTES_CHANGED", "hubId=" + HUB);
        rejects("SDD_ERROR_5000", "(5000) Remote not found", "getRemoteControl", 0);
        // Learning a codeset creates a remote for device1002 assigned to user1002.
        ReadableMap learnt = map("startRemoteControlCodeset", "device1002", 1, "user1002");
        assertEquals("device1002", learnt.getString("deviceId"));
        assertEquals("user1002", learnt.getString("assignedUserId"));
        from = harness.events.size();
        map("setRemoteControlUser", learnt.getInt("remoteId"), "user1001");
        // The event's text carries the remote's fields, so the new assignee can be matched.
        event(from, "HUB_CONNECTION_REMOTES_CHANGED", "assignedUserId=user1001");
    }

    @Test
    public void managesIntegrations() throws Exception {
        resolved("startListeners");
        // The info holds one list of two accounts and a separate single account.
        ReadableMap info = map("getIntegrationInfo");
        assertEquals(2, info.getArray("amazonAlexaAccounts").size());
        assertEquals("siri001", info.getMap("siriAccount").getString("accountId"));

        int from = harness.events.size();
        // Enabling the LAN API resolves with enabled set and emits INTEGRATION_INFO_CHANGED.
        assertTrue(map("setIntegrationLanApiEnabled", true).getBoolean("enabled"));
        event(from, "HUB_CONNECTION_INTEGRATION_INFO_CHANGED", "hubId=" + HUB);
        ReadableMap siri = map("setIntegrationSiriShortcutsAccountEnabled", true);
        assertEquals("siri001", siri.getString("accountId"));
        assertTrue(siri.getBoolean("enabled"));

        // Each of the two account kinds is created, renamed, given a new pin and deleted; each
        // delete resolves with the remaining accounts, which no longer hold the new id.
        String google = map("createIntegrationGoogleHomeAccount", "Kitchen", "4321").getString("accountId");
        assertEquals("Lounge", map("setIntegrationGoogleHomeAccountName", google, "Lounge").getString("name"));
        assertEquals("9876", map("setIntegrationGoogleHomeAccountPin", google, "9876").getString("pin"));
        assertTrue(map("setIntegrationGoogleHomeAccountPinRequired", google, true).getBoolean("pinRequired"));
        assertFalse(ids(array("deleteIntegrationGoogleHomeAccount", google), "accountId").contains(google));

        String alexa = map("createIntegrationAmazonAlexaAccount", "Kitchen", "4321").getString("accountId");
        assertEquals("Lounge", map("setIntegrationAmazonAlexaAccountName", alexa, "Lounge").getString("name"));
        assertEquals("9876", map("setIntegrationAmazonAlexaAccountPin", alexa, "9876").getString("pin"));
        assertFalse(ids(array("deleteIntegrationAmazonAlexaAccount", alexa), "accountId").contains(alexa));
    }

    @Test
    public void notificationWindowNeedsBothTimes() throws Exception {
        // With a start and no end the module drops the window and the weekdays, keeping the duration.
        ReadableMap created = map("createNotificationPreference", 1, "device1002", json("{\"value\":600}"),
                json("{\"value\":27000}"), json("{}"), json("[true,false,true,false,true,false,true]"));
        assertEquals(600, created.getInt("duration"));
        assertFalse(created.hasKey("startTimeOfDay"));
        assertFalse(created.hasKey("daysOfWeek"));
    }

    @Test
    public void deviceListRejectsWithTheSdkError() throws Exception {
        // Once disconnected, the list rejects with a named code while the message keeps the number
        // 30, unlike an unlisted number such as 42, which becomes SDD_ERROR_42.
        resolved("disconnect");
        rejects("SDD_ERROR_NOT_CONNECTED", "(30) Device not connected", "getDevices");
    }
}
