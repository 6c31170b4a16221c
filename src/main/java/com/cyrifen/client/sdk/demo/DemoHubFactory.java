/*
 * Builds the fixed demo data that the demo SDK code runs on. Hub, device, user and account ids are
 * public constants, and private builders assemble DemoHub instances from them. registerDemoHubs
 * builds the Home and Farm hubs, stores each one in the static HUBS registry keyed by hub id, and
 * wraps each in a DemoHubConnection. getHub then reads that registry, so it can only succeed after
 * registerDemoHubs has run. createConnection works on its own path: it builds a B&D hub and wraps
 * it in a DemoHotspotConnection without registering it.
 */
package com.cyrifen.client.sdk.demo;

import com.cyrifen.client.sdk.HotspotConnection;
import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.demo.device.DemoCameraDevice;
import com.cyrifen.client.sdk.demo.device.DemoDevice;
import com.cyrifen.client.sdk.demo.device.DemoOpenerDevice;
import com.cyrifen.client.sdk.demo.device.DemoRemote;
import com.cyrifen.client.sdk.integration.ManagedLanApiAccount;
import com.cyrifen.client.sdk.integration.ManagedAccount;
import com.cyrifen.client.sdk.demo.notification.DemoNotificationLog;
import com.cyrifen.client.sdk.demo.notification.DemoSchedule;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.demo.phone.SmartPhone;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemoHubFactory
{
    //-------- --------------------
    //-------- Hub 1.
    //-------- --------------------
    public static final String HOME_HUB_ID = "demo001";
    public static final String HOME_HUB_SERIAL = "50000001";
    public static final String HOME_HUB_NAME = "Home";

    public static final String GARAGE_DEVICE_ID = "device1001";
    public static final String GARAGE_DEVICE_NAME = "My Garage";

    public static final String GATE_DEVICE_ID = "device1002";
    public static final String GATE_DEVICE_NAME = "My Gate";

    public static final String DUAL_GATE_DEVICE_ID = "device1003";
    public static final String DUAL_GATE_DEVICE_NAME = "My Dual Gate";

    public static final String CAMERA_DEVICE_ID = "device1004";
    public static final String CAMERA_DEVICE_NAME = "My Camera";
    public static final String CAMERA_SERIAL = "ISC-1";

    public static final String ALICE_USER_ID = "user1001";
    public static final String ALICE_PHONE_ID = "user1001-p1";

    public static final String BOB_USER_ID = "user1002";

    //-------- --------------------
    //-------- Hub 2.
    //-------- --------------------
    public static final String FARM_HUB_ID = "demo002";
    public static final String FARM_HUB_SERIAL = "50000002";
    public static final String FARM_HUB_NAME = "Farm";

    public static final String BARN_DEVICE_ID = "device2001";
    public static final String BARN_DEVICE_NAME = "Barn Door";

    public static final String FARM_USER_ID = "user2001";
    /**
     * Derived from the user id, giving "user2001-p1". This follows the same pattern that the home
     * hub's phone ids spell out literally.
     */
    public static final String FARM_PHONE_ID = FARM_USER_ID + "-p1";

    //-------- --------------------
    //-------- Hub 3.
    //-------- --------------------
    public static final String BD_HUB_ID = "demo009";
    public static final String BD_HUB_SERIAL = "50000009";
    /**
     * Concatenates the prefix with the serial, so the name is "B&D50000009".
     */
    public static final String BD_HUB_NAME = "B&D" + BD_HUB_SERIAL;
    private static final String LOG_TAG = "DemoHubs";
    /**
     * Registry read by getHub. Only registerDemoHubs writes to it, so it is empty until that
     * method runs, and it never holds the B&D hub.
     */
    private static final HashMap<String,DemoHub> HUBS = new HashMap<>();

    public static HotspotConnection createConnection()
    {
        // A new hub is built on every call, so two connections never share one hub instance. This
        // hub is not put in HUBS, so getHub(BD_HUB_ID) still throws afterwards.
        DemoHub hub = createBdHub();
        return new DemoHotspotConnection(hub);
    }

    public static DemoHub getHub(String hubId) throws SddSdk.HubNotFoundException
    {
        // An id that was never registered yields null here and so becomes HubNotFoundException.
        // Before registerDemoHubs runs, that is every id.
        DemoHub hub = HUBS.get(hubId);

        if (hub == null)
        {
            throw new SddSdk.HubNotFoundException();
        }
        return hub;
    }

    /**
     * Creates and registers two demo hubs: Home and Farm.
     */
    public static Map<String,DemoHubConnection> registerDemoHubs()
    {
        // This map of connections is separate from HUBS. A second call builds new hub instances and
        // replaces the HUBS entries, so hubs fetched earlier no longer match the registry.
        Map<String,DemoHubConnection> hubs = new HashMap<>();

        DemoHub home = createHomeHub();
        HUBS.put(home.getHubId(), home);
        // The connection gets the same hub instance that was just stored in HUBS, not a separately
        // built one.
        hubs.put(home.getHubId(), new DemoHubConnection(home));

        DemoHub farm = createFarmHub();
        HUBS.put(farm.getHubId(), farm);
        hubs.put(farm.getHubId(), new DemoHubConnection(farm));

        return hubs;
    }

    private static DemoHub createHomeHub()
    {
        // Ids and names come from the public constants, which lets callers refer to these devices
        // by the same values.
        List<DemoDevice> devices = new ArrayList<>();
        devices.add(new DemoOpenerDevice(GARAGE_DEVICE_NAME, GARAGE_DEVICE_ID, 1));
        devices.add(new DemoOpenerDevice(GATE_DEVICE_NAME, GATE_DEVICE_ID, 2));
        devices.add(new DemoOpenerDevice(DUAL_GATE_DEVICE_NAME, DUAL_GATE_DEVICE_ID, 6));
        // The hub serial goes into the camera's user parameter, which the camera stores and
        // reports.
        devices.add(new DemoCameraDevice("uid10001", CAMERA_DEVICE_ID, CAMERA_DEVICE_NAME, CAMERA_SERIAL, HOME_HUB_SERIAL));

        List<DemoUser> users = new ArrayList<>();
        // All users are built in one try block. If any call throws, the stack trace is printed,
        // the hub is still built, and users keeps only what was added before the failure. For
        // example, a failing setRecovery leaves the list empty, because user1 is added afterwards.
        // A failure while building the second user's phones leaves only the first user.
        try
        {
            List<SmartPhone> phones1 = new ArrayList<>();
            phones1.add(SmartPhone.createUnregistered("user1001-p1", "Phone1"));
            phones1.add(SmartPhone.createUnregistered("user1001-p2", "Phone2"));
            // Each user has three phones, one made with create and two with createUnregistered: p3
            // for the first user and p2 for the second.
            phones1.add(SmartPhone.create("user1001-p3", "Phone3"));
            DemoUser user1 = DemoUser.create("user1001", "Alice", phones1);
            // Only the first user gets recovery data, and its validation is the source of the
            // email, question and answer exceptions caught below.
            user1.setRecovery("demo.user@mail.example", "What was your first pet's name?", "fido");

            users.add(user1);

            List<SmartPhone> phones2 = new ArrayList<>();
            phones2.add(SmartPhone.createUnregistered("user1002-p1", "Phone1"));
            phones2.add(SmartPhone.create("user1002-p2", "Phone2"));
            phones2.add(SmartPhone.createUnregistered("user1002-p3", "Phone3"));
            // The second user is built through createWithPhones instead of create and gets no
            // recovery data.
            DemoUser user2 = DemoUser.createWithPhones("user1002", "Bob", phones2);
            users.add(user2);
        }
        catch (DemoUser.NameTooLongException | DemoUser.InvalidNameException | DemoUser.NameTooShortException | SmartPhone.InvalidPhoneException | DemoUser.InvalidEmailException | DemoUser.InvalidRecoveryQuestionException | DemoUser.InvalidRecoveryAnswerException e)
        {
            e.printStackTrace();
        }

        //Managed Accounts
        List<ManagedAccount> alexaAccounts = new ArrayList<>();
        try
        {
            // Both managed-account lists belong to "user1001", written literally rather than
            // through ALICE_USER_ID. Each list has its own try block, so a failure in one leaves
            // the other lists as built.
            alexaAccounts.add(new ManagedAccount("alexa001", "user1001", "My Alexa 1", "1234"));
            alexaAccounts.add(new ManagedAccount("alexa002", "user1001", "My Alexa 2", "6789"));
        }
        catch (Exception e)
        {
            Logger.error(LOG_TAG, "Error creating demo AmazonAlexa accounts.");
            e.printStackTrace();
        }

        List<ManagedAccount> googleAccounts = new ArrayList<>();
        try
        {
            googleAccounts.add(new ManagedAccount("google001", "user1001", "me@gmail.com", "1234"));
            googleAccounts.add(new ManagedAccount("google002", "user1001", "My Google 2", "6789"));
        }
        catch (Exception e)
        {
            Logger.error(LOG_TAG, "Error creating demo GoogleHome accounts.");
            e.printStackTrace();
        }

        List<ManagedLanApiAccount> lanApiAccounts2 = new ArrayList<>();
        try
        {
            lanApiAccounts2.add(new ManagedLanApiAccount("lan001", "LAN System 1"));
            lanApiAccounts2.add(new ManagedLanApiAccount("lan002", "LAN System 2"));
        }
        catch (Exception e)
        {
            Logger.error(LOG_TAG, "Error creating demo GoogleHome accounts.");
            e.printStackTrace();
        }

        //Notification Preferences.
        List<DemoSchedule> demoSchedule = new ArrayList<>();
        try
        {
            // One schedule entry, tied to the garage device and to the first user's first phone
            // and user id. The null and the two integers are passed through to DemoSchedule
            // unchanged.
            DemoSchedule s1 = new DemoSchedule(GARAGE_DEVICE_ID, null, 0, 23, "user1001-p1", "user1001");
            demoSchedule.add(s1);
        }
        catch (Exception e)
        {
            Logger.error(LOG_TAG, "Error creating demo NotificationPreferences.");
            e.printStackTrace();
        }

        //Notification Logs.
        List<DemoNotificationLog> demoNotificationLogs = new ArrayList<>();
        try
        {
            // Timestamps come from the clock when the hub is built. The three identical "My Garage
            // Opened" entries therefore sit at now, one hour ago and two hours ago, newest first
            // in the list, and rebuilding the hub moves them.
            Instant logTime1 = Instant.now();
            Instant logTime2 = logTime1.minus(1, ChronoUnit.HOURS);
            Instant logTime3 = logTime1.minus(2, ChronoUnit.HOURS);
            String notificationText = GARAGE_DEVICE_NAME + " Opened";
            demoNotificationLogs.add(new DemoNotificationLog(true, notificationText, logTime1));
            demoNotificationLogs.add(new DemoNotificationLog(true, notificationText, logTime2));
            demoNotificationLogs.add(new DemoNotificationLog(true, notificationText, logTime3));
        }
        catch (Exception e)
        {
            Logger.error(LOG_TAG, "Error creating demo NotificationLogs.");
            e.printStackTrace();
        }

        //Remote Control
        List<DemoRemote> demoRemoteControls = new ArrayList<>();
        try
        {
            // Two remotes, both bound to the garage device id written literally. Their first and
            // third arguments are passed through unchanged.
            DemoRemote r1 = new DemoRemote(0, "device1001", 0);
            DemoRemote r2 = new DemoRemote(1, "device1001", 1);
            demoRemoteControls.add(r1);
            demoRemoteControls.add(r2);
        }
        catch (Exception e)
        {
            Logger.error(LOG_TAG, "Error creating demo DemoRemoteControls.");
            e.printStackTrace();
        }

        // Any list whose try block failed above is still passed as it stands, possibly partly
        // filled. The last two arguments are the first user's id and first phone id constants.
        return new DemoHub(
                HOME_HUB_ID, HOME_HUB_NAME, HOME_HUB_SERIAL, devices, alexaAccounts, googleAccounts, lanApiAccounts2, "siri001", demoSchedule, demoNotificationLogs, demoRemoteControls, users, ALICE_USER_ID, ALICE_PHONE_ID);
    }

    private static DemoHub createFarmHub()
    {
        List<DemoDevice> devices = new ArrayList<>();
        // Reuses GARAGE_DEVICE_ID and GARAGE_DEVICE_NAME, so both hubs contain a device with the
        // id "device1001". A device id alone is therefore not unique across the two hubs.
        devices.add(new DemoOpenerDevice(GARAGE_DEVICE_NAME, GARAGE_DEVICE_ID, 1));
        devices.add(new DemoOpenerDevice(BARN_DEVICE_NAME, BARN_DEVICE_ID, 1));
        // Uses the same camera uid as the home hub's camera, so matchesUid("uid10001") is true for
        // both cameras. The farm serial becomes this camera's user value.
        devices.add(new DemoCameraDevice("uid10001", "devicec2001", CAMERA_DEVICE_NAME, "ISC-2", FARM_HUB_SERIAL));

        // No users are added, yet FARM_USER_ID and FARM_PHONE_ID are still passed to the hub
        // below.
        List<DemoUser> users = new ArrayList<>();

        // Every other collection is a fresh empty list, so this hub shares no list objects with
        // the home hub.
        return new DemoHub(
                FARM_HUB_ID, FARM_HUB_NAME, FARM_HUB_SERIAL, devices, new ArrayList<ManagedAccount>(), new ArrayList<ManagedAccount>(), new ArrayList<ManagedLanApiAccount>(), "", new ArrayList<DemoSchedule>(), new ArrayList<DemoNotificationLog>(), new ArrayList<DemoRemote>(), users, FARM_USER_ID, FARM_PHONE_ID);
    }

    private static DemoHub createBdHub()
    {
        // Neither devices nor users are added, and both trailing ids are empty strings, so this
        // hub starts with no devices, users, accounts or logs.
        List<DemoDevice> devices = new ArrayList<>();

        List<DemoUser> users = new ArrayList<>();

        return new DemoHub(
                BD_HUB_ID, BD_HUB_NAME, BD_HUB_SERIAL, devices, new ArrayList<ManagedAccount>(), new ArrayList<ManagedAccount>(), new ArrayList<ManagedLanApiAccount>(), "", new ArrayList<DemoSchedule>(), new ArrayList<DemoNotificationLog>(), new ArrayList<DemoRemote>(), users, "", "");
    }
}
