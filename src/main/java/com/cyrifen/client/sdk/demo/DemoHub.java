/*
 * Simulates a hub in memory for the demo SDK: devices, remotes, users, schedules and notification
 * logs are held in collections filled from the constructor's lists, and queries convert them to
 * SDK model objects. Devices, remotes and users get this hub as their listener when added, so a
 * change inside any of them calls back here. The hub passes such changes on to its single Listener
 * as a freshly built full list (devices, users, remotes) or info object (hub, integration).
 * Operations the hub performs itself, such as adding or removing devices, renaming, setting the
 * time zone, creating users or a factory reset, notify the listener directly, while schedule
 * changes and notification logs are never announced. Lookups by id throw the nested checked
 * exceptions when nothing matches, and only createFirstUser is synchronized.
 */
package com.cyrifen.client.sdk.demo;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.demo.device.DemoCameraDevice;
import com.cyrifen.client.sdk.demo.device.DemoDevice;
import com.cyrifen.client.sdk.demo.device.DemoOpenerDevice;
import com.cyrifen.client.sdk.demo.device.DemoRemote;
import com.cyrifen.client.sdk.integration.IntegrationManager;
import com.cyrifen.client.sdk.integration.ManagedLanApiAccount;
import com.cyrifen.client.sdk.integration.ManagedAccount;
import com.cyrifen.client.sdk.demo.notification.DemoNotificationLog;
import com.cyrifen.client.sdk.demo.notification.DemoSchedule;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.demo.phone.SmartPhone;
import com.cyrifen.client.sdk.model.device.CameraDiscoveryInfo;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.hub.HubInfo;
import com.cyrifen.client.sdk.model.integration.IntegrationInfo;
import com.cyrifen.client.sdk.model.legacy.LegacyData;
import com.cyrifen.client.sdk.model.log.LogEntry;
import com.cyrifen.client.sdk.model.notification.NotificationLog;
import com.cyrifen.client.sdk.model.notification.NotificationPreference;
import com.cyrifen.client.sdk.model.remote.RemoteControl;
import com.cyrifen.client.sdk.model.user.User;
import com.cyrifen.client.sdk.model.user.UserDevicePermissions;
import com.cyrifen.client.sdk.model.user.UserTimePermissions;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

/**
 * A demo hub device
 */
public class DemoHub implements DemoDevice.DeviceListener, DemoRemote.DemoRemoteListener, IntegrationManager.IntegrationListener, DemoUser.DemoUserListener {

    /**
     * Receiver of the hub's change events; each list-valued callback gets a new list built at the
     * moment of notifying, not one of the hub's own collections.
     */
    public interface Listener {
        void onHubChanged(HubInfo hubInfo);

        void onIntegrationChanged(IntegrationInfo integration);

        void onDevicesChanged(List<Device> devices);

        /**
         * Called in addition to onUsersChanged, and only when the changed user is the hub's
         * current "my user" (see notifyUsersChanged).
         */
        void onUserChanged(User myUser);

        void onUsersChanged(List<User> users);

        void onRemotesChanged(List<RemoteControl> remotes);
    }

    public static class UnusedException extends Exception {

    }

    public static class NotGateDeviceException extends Exception {

    }

    public static class IntegrationCreationException extends Exception {

    }

    public static class DeviceNotFoundException extends Exception {

    }

    public static class NameTooShortException extends Exception {

    }

    public static class NameTooLongException extends Exception {

    }

    public static class InvalidNameException extends Exception {

    }

    public static class UserNotFoundException extends Exception {

    }

    public static class UserAlreadyExistsException extends Exception {

    }

    public static class ScheduleNotFoundException extends Exception {

    }

    private static final String TAG = "DemoHub";

    private String name;
    private String hubId;
    private String serialNumber;
    /**
     * Keyed by device id. It starts as a HashMap, so iteration order is unspecified until
     * setDeviceOrder swaps in a LinkedHashMap; every device list the hub returns follows this
     * map's iteration order.
     */
    private Map<String, DemoDevice> devices;
    private IntegrationManager integration;
    /**
     * If seeded schedules share an id, findSchedule and everything built on it act on the first
     * one.
     */
    private List<DemoSchedule> schedules;
    /**
     * sendTestNotification inserts at index 0, so entries it adds come before the seeded ones.
     */
    private List<DemoNotificationLog> notificationLogs;
    private TimeZone timeZone;
    /**
     * Keyed by user id; the constructor and each create method set this hub as the user's listener
     * before inserting.
     */
    private Map<String, DemoUser> users;
    /**
     * Set at construction, and by createFirstUser to the admin it creates. getMyUser and
     * getMyUserPhone look this id up in the current user map on every call, so deleting that user
     * makes those lookups throw UserNotFoundException.
     */
    private String myUserId;
    /**
     * Phone id used by the addSchedule overload without a phone argument and by getMyUserPhone;
     * fixed at construction, unlike myUserId.
     */
    private final String myUserPhone;
    private Listener listener;

    /**
     * Inclusive bounds on the trimmed hub name in validateName: 3 or 16 characters pass, 2 throws
     * NameTooShortException, 17 throws NameTooLongException.
     */
    public static final int MIN_NAME_LENGTH = 3;
    public static final int MAX_NAME_LENGTH = 16;
    private static final String FIRMWARE_VERSION = "1.1.1";

    private static final String HARDWARE_VERSION = "BS9.9.9";
    private static final String CURRENT_NETWORK = "MyHomeA1B2C3";
    private static final String WIFI_SIGNAL = "High";
    private static final String IP_ADDRESS = "10.0.0.X";
    private static final String MAC_ADDRESS = "AA:BB:CC:11:22:33";
    /**
     * Rebuilt on every getLogsForDevice call and then holds the entries of all opener devices from
     * that call, not only those of the requested device.
     */
    private List<LogEntry> logEntries;
    private List<DemoRemote> remotes;
    private int testBehaviour;
    private boolean factoryResetOnUpdate;
    private boolean deviceUpgradeOnUpdate;

    /**
     * Copies the seed lists into the hub's own collections and registers the hub as listener of
     * each device, user and remote. The Listener is still null here, so nothing is announced
     * during construction. A device or user whose id repeats replaces the earlier one in its map.
     */
    public DemoHub(String hubId,
                   String hubName,
                   String serialNumber,
                   List<DemoDevice> demoDevices,
                   List<ManagedAccount> amazon,
                   List<ManagedAccount> google,
                   List<ManagedLanApiAccount> sonos,
                   String siri,
                   List<DemoSchedule> demoSchedules,
                   List<DemoNotificationLog> demoNotifications,
                   List<DemoRemote> demoRemotes,
                   List<DemoUser> demoUsers,
                   String myUserId,
                   String myUserPhone) {
        this.name = hubName;
        this.hubId = hubId;
        this.serialNumber = serialNumber;
        this.devices = new HashMap<>();
        for (DemoDevice device : demoDevices) {
            addDevice(device);
        }
        // The manager receives this hub as its IntegrationListener, so its changes arrive in
        // onChange.
        this.integration = new IntegrationManager(myUserId, amazon, google, sonos, siri, this);

        // Collected into a new list, so the hub's later adds and removes leave the caller's list
        // untouched.
        this.schedules = demoSchedules.stream().collect(Collectors.toList());

        this.notificationLogs = demoNotifications.stream().collect(Collectors.toList());

        this.users = new HashMap<>();
        for (DemoUser user : demoUsers) {
            user.setListener(this);
            this.users.put(user.getUserId(), user);
        }

        this.myUserId = myUserId;
        this.myUserPhone = myUserPhone;

        this.remotes = new ArrayList<>();
        for (DemoRemote remote : demoRemotes) {
            remote.setListener(this);
            this.remotes.add(remote);
        }

        // Default until setTimeZone replaces it; getHubInfo reports it.
        this.timeZone = TimeZone.getTimeZone("Australia/Melbourne");
    }

    private void appendSchedule(DemoSchedule schedule) {
        schedules.add(schedule);
    }

    /**
     * The listener is set before insertion, so device changes are forwarded through
     * onDeviceChanged. A device already stored under the same id is replaced. Nothing is announced
     * here; callers other than the constructor call notifyDevicesChanged afterwards.
     */
    private void addDevice(DemoDevice demoDevice) {
        demoDevice.setListener(this);
        this.devices.put(demoDevice.getDeviceId(), demoDevice);
    }

    /**
     * Sends the full user list, then that user alone through onUserChanged, but only if
     * modifiedUser is the current my user. Callers that removed users pass null, so onUserChanged
     * is skipped for them; deleting the my user only sends the shortened list.
     */
    private void notifyUsersChanged(DemoUser modifiedUser) {
        Logger.d(TAG, "onUsersChanged");
        if (listener != null) {
            listener.onUsersChanged(getUsers());
            if (modifiedUser != null && modifiedUser.getUserId().equals(myUserId)) {
                listener.onUserChanged(modifiedUser.toUser());
            }
        }
    }

    /**
     * Returns the first schedule with this id.
     */
    private DemoSchedule findSchedule(int scheduleId) throws DemoHub.ScheduleNotFoundException {
        return schedules.stream()
                .filter(schedule -> schedule.getScheduleId() == scheduleId)
                .findFirst()
                .orElseThrow(ScheduleNotFoundException::new);
    }

    /**
     * A fixed prefix followed by the serial number.
     */
    private static String buildHotspotSsid(String hubSn) {
        return "ACME" + hubSn;
    }

    /**
     * Returns false when the trimmed name equals the current name, which tells setName to do
     * nothing; otherwise it returns true or throws. Because the equality test comes first, a name
     * equal to the current one passes without the printable or length checks. Because the
     * printable check precedes the length checks, a too-short name containing an unprintable
     * character throws InvalidNameException rather than NameTooShortException. Null counts as too
     * short.
     */
    private boolean validateName(String name) throws NameTooShortException, NameTooLongException, InvalidNameException {
        if (name == null) {
            throw new NameTooShortException();
        }
        name = name.trim();
        // Compared after trimming, so " Home " against a current "Home" returns false before any
        // other check.
        if (name.equals(this.name)) {
            return false;
        }
        if (!SdkUtils.isPrintable(name)) {
            throw new InvalidNameException();
        }
        if (name.length() < MIN_NAME_LENGTH) {
            throw new NameTooShortException();
        }
        if (name.length() > MAX_NAME_LENGTH) {
            throw new NameTooLongException();
        }
        return true;
    }

    private void notifyDevicesChanged() {
        if (listener != null) {
            listener.onDevicesChanged(getDeviceInfos());
        }
    }

    private void notifyHubChanged() {
        if (listener != null) {
            listener.onHubChanged(getHubInfo());
        }
    }

    /**
     * Linear scan that returns the first remote with this id, or null; unlike the other lookups it
     * does not throw.
     */
    public DemoRemote findRemote(int remoteId) {
        for (DemoRemote remote : remotes) {
            if (remote.getRemoteId() == remoteId) {
                return remote;
            }
        }
        return null;
    }

    private static final int REMOTE_ID = 15;
    private static final int REMOTE_RECORD_NUMBER = 8;

    /**
     * Always uses remote id 15. The remote is created on the first call, with this hub as its
     * listener as the seeded remotes have, and reused afterwards, so later calls ignore the deviceId
     * argument. Owner and access level are overwritten on every call, and each change reaches
     * the listeners.
     */
    public DemoRemote ensureAdminRemote(String deviceId, int accessLevel, String userId) {
        DemoRemote remote = findRemote(REMOTE_ID);
        if (remote == null) {
            remote = new DemoRemote(REMOTE_ID, deviceId, REMOTE_RECORD_NUMBER);
            remote.setListener(this);
            remotes.add(remote);
        }
        remote.setUserId(userId);
        remote.setAccessLevel(accessLevel);
        return remote;
    }

    /**
     * Changes the stored schedule in place and returns it; device, notification type, phone and
     * owner stay as they were, and no listener is notified.
     */
    public DemoSchedule updateSchedule(int scheduleId, Duration duration, LocalTime startTime, LocalTime endTime, List<Boolean> days) throws ScheduleNotFoundException {
        DemoSchedule schedule = findSchedule(scheduleId);
        schedule.setDuration(duration);
        schedule.setStartTime(startTime);
        schedule.setEndTime(endTime);
        schedule.setDays(days);
        return schedule;
    }

    public DemoSchedule addSchedule(List<Boolean> days,
                                    String deviceId,
                                    Duration duration,
                                    LocalTime startTime,
                                    int notificationType,
                                    LocalTime endTime) {
        // Binds the schedule to the hub's own phone, myUserPhone.
        return addSchedule(myUserPhone, days, deviceId, duration, startTime, notificationType, endTime);
    }

    /**
     * A preference of another phone of this hub's user, as a hub that serves several phones keeps
     * one for each.
     */
    public DemoSchedule addSchedule(String phoneId,
                                    List<Boolean> days,
                                    String deviceId,
                                    Duration duration,
                                    LocalTime startTime,
                                    int notificationType,
                                    LocalTime endTime) {
        // One above the highest id held, so no other schedule has it.
        int scheduleId = schedules.stream().mapToInt(DemoSchedule::getScheduleId).max().orElse(-1) + 1;
        // With held ids 0, 3 and 4 the new id is 5; with no schedules orElse(-1) makes it 0. A
        // removed id is reused only if it was the highest. The owner is the hub's current myUserId
        // whatever phone is given, and nothing is announced.
        DemoSchedule schedule = new DemoSchedule(days, deviceId, duration, startTime, scheduleId, notificationType, phoneId, endTime, myUserId);
        appendSchedule(schedule);
        return schedule;
    }

    /**
     * Insertion comes after DemoUser.create, so any of its exceptions leaves the user map
     * unchanged. Unlike createFirstUser, it does not need an empty map and does not change
     * myUserId.
     */
    public DemoUser createUser(String name,
                               UserTimePermissions timePermissions,
                               Map<String, UserDevicePermissions> devicePermissions) throws
            SmartPhone.InvalidPhoneException,
            DemoUser.NameTooShortException,
            DemoUser.NameTooLongException,
            DemoUser.InvalidNameException,
            DemoUser.UserPermissionException {
        Logger.d(TAG, "createUser: " + name);
        DemoUser newUser = DemoUser.create(name, timePermissions, devicePermissions);
        newUser.setListener(this);
        users.put(newUser.getUserId(), newUser);
        notifyUsersChanged(newUser);
        return newUser;
    }

    /**
     * Allowed only while no user exists at all. The emptiness check and the insert run under the
     * hub's monitor. The new admin becomes the hub's "my user".
     */
    public synchronized DemoUser createFirstUser(String name, String password, String email) throws
            DemoUser.NameTooShortException,
            DemoUser.NameTooLongException,
            DemoUser.InvalidNameException,
            DemoUser.InvalidPasswordException,
            DemoHub.UserAlreadyExistsException,
            SmartPhone.InvalidPhoneException,
            DemoUser.InvalidEmailException {
        if (!users.isEmpty()) {
            throw new DemoHub.UserAlreadyExistsException();
        }

        DemoUser created = DemoUser.createWithPassword(name, password, email);
        created.setListener(this);
        users.put(created.getUserId(), created);
        // Switches the hub's my user to the new admin before notifying, which is why
        // notifyUsersChanged also fires onUserChanged for it; getMyUser and getMyUserPhone follow
        // this user from now on.
        myUserId = created.getUserId();
        notifyUsersChanged(created);
        return created;
    }

    /**
     * Throws DeviceNotFoundException for an unknown id; otherwise hands the command to the device
     * and returns what toDevice gives right after scheduleCommand returns.
     */
    public Device controlDevice(String deviceId, int command) throws DemoDevice.InvalidCommandException, DeviceNotFoundException {
        DemoDevice device = getDevice(deviceId);
        device.scheduleCommand(command);
        return device.toDevice();
    }

    /**
     * Fills only name, admin and productType, and reports admin as true for any caller.
     */
    public LegacyData getLegacyData() {
        LegacyData ld = new LegacyData();
        ld.name = name;
        ld.admin = true;
        ld.productType = 2;
        return ld;
    }

    @Override
    public void onDeviceChanged(DemoDevice demoDevice) {
        Logger.d(TAG, "onDemoDeviceChanged");
        notifyDevicesChanged();
    }

    /**
     * Removal uses DemoRemote's equals; the listener gets the remaining list even if nothing
     * matched.
     */
    public void removeRemote(DemoRemote remote) {
        remotes.remove(remote);
        onRemoteChanged(null);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onChange(IntegrationManager integration) {
        Logger.e(TAG, "onDemoIntegrationChanged");
        if (listener != null) {
            listener.onIntegrationChanged(integration.getIntegrationInfo());
        }
    }

    @Override
    public void onUserChanged(DemoUser demoUser) {
        notifyUsersChanged(demoUser);
    }

    /**
     * Removes before checking, so an unknown id throws with the map untouched. The removed device
     * is detached so its later changes no longer reach the listener.
     */
    public void removeDevice(String deviceId) throws DeviceNotFoundException {
        DemoDevice device = devices.remove(deviceId);
        if (device == null) {
            throw new DeviceNotFoundException();
        }
        device.setListener(null);
        notifyDevicesChanged();
    }

    /**
     * Accepts any TimeZone without checks and announces the new HubInfo.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        notifyHubChanged();
    }

    /**
     * Keeps the hub's test settings.
     */
    public void setTestBehaviour(int testBehaviour, boolean factoryResetOnUpdate, boolean deviceUpgradeOnUpdate) {
        this.testBehaviour = testBehaviour;
        this.factoryResetOnUpdate = factoryResetOnUpdate;
        this.deviceUpgradeOnUpdate = deviceUpgradeOnUpdate;
    }

    /**
     * Forgets the devices, remotes, notification preferences and users, as a new hub has none, and
     * tells the listener. The devices are detached as removeDevice detaches them.
     */
    public void factoryReset() {
        for (DemoDevice device : devices.values()) {
            device.setListener(null);
        }
        devices.clear();
        remotes.clear();
        // notificationLogs, the integration and myUserId are kept, so getMyUser throws
        // UserNotFoundException until createFirstUser, allowed again now that the map is empty,
        // sets a new one.
        schedules.clear();
        users.clear();
        notifyDevicesChanged();
        // Both calls only resend lists, now empty; the null user skips onUserChanged.
        onRemoteChanged(null);
        notifyUsersChanged(null);
    }

    /**
     * Accepts three fixed uids, each with its own fixed device id and model, and every camera
     * takes the hub's serial number. A known uid whose camera is already on the hub, or any other
     * uid, throws IntegrationCreationException, and a null uid throws NullPointerException at
     * equals. Presence is checked with findCameraDevice, that is by camera uid, not by device id.
     */
    public DemoCameraDevice addCameraDevice(String cameraUid) throws IntegrationCreationException {
        DemoCameraDevice camera;
        if (cameraUid.equals("uid5605")) {
            if (findCameraDevice("uid5605") == null) {
                camera = new DemoCameraDevice("uid5605", "device5605", "ISC-1", "ISC-1", serialNumber);
                addDevice(camera);
                notifyDevicesChanged();
                return camera;
            }
        } else if (cameraUid.equals("uid5606")) {
            if (findCameraDevice("uid5606") == null) {
                camera = new DemoCameraDevice("uid5606", "device5606", "ISC-2", "ISC-2", serialNumber);
                addDevice(camera);
                notifyDevicesChanged();
                return camera;
            }
        } else if (cameraUid.equals("uid5607")) {
            if (findCameraDevice("uid5607") == null) {
                camera = new DemoCameraDevice("uid5607", "device5607", "OSC-1", "OSC-1", serialNumber);
                addDevice(camera);
                notifyDevicesChanged();
                return camera;
            }
        }
        throw new IntegrationCreationException();
    }

    /**
     * The cameras on the hub's network: the three addCameraDevice accepts, each marked registered
     * while its camera is on the hub.
     */
    public List<CameraDiscoveryInfo> discoverCameraDevices() {
        List<CameraDiscoveryInfo> cameras = new ArrayList<>();
        // The same uid and name pairs that addCameraDevice creates.
        String[][] found = {{"uid5605", "ISC-1"}, {"uid5606", "ISC-2"}, {"uid5607", "OSC-1"}};
        for (String[] camera : found) {
            CameraDiscoveryInfo info = new CameraDiscoveryInfo();
            info.cameraUid = camera[0];
            info.name = camera[1];
            info.registered = findCameraDevice(camera[0]) != null;
            cameras.add(info);
        }
        return cameras;
    }

    public String getHubId() {
        return hubId;
    }

    /**
     * Removes the first schedule with this id; unknown ids throw, and no listener is notified.
     */
    public void removeSchedule(int scheduleId) throws ScheduleNotFoundException {
        DemoSchedule schedule = findSchedule(scheduleId);
        schedules.remove(schedule);
    }

    @Override
    public void onRemoteChanged(DemoRemote demoRemote) {
        if (listener != null) {
            listener.onRemotesChanged(getRemoteControls());
        }
    }

    /**
     * Only three fixed codes are accepted, each mapped to a fixed device id. If that id is already
     * in the device map, the call throws instead of replacing the device.
     */
    public DemoOpenerDevice addGateDevice(String code) throws IntegrationCreationException {
        DemoOpenerDevice demoOpenerDevice;
        if (code.equals("0000000100000001")) {
            // Presence is checked by device id in the map, unlike addCameraDevice, which checks by
            // camera uid.
            if (devices.get("device4931") == null) {
                demoOpenerDevice = new DemoOpenerDevice("My Garage!", "device4931", 1);
                addDevice(demoOpenerDevice);
                notifyDevicesChanged();
                return demoOpenerDevice;
            }
        } else if (code.equals("0000000200000002")) {
            if (devices.get("device4932") == null) {
                demoOpenerDevice = new DemoOpenerDevice("My Gate!", "device4932", 2);
                addDevice(demoOpenerDevice);
                notifyDevicesChanged();
                return demoOpenerDevice;
            }
        } else if (code.equals("0000000300000003")) {
            if (devices.get("device4933") == null) {
                demoOpenerDevice = new DemoOpenerDevice("My Dual Gate!", "device4933", 6);
                addDevice(demoOpenerDevice);
                notifyDevicesChanged();
                return demoOpenerDevice;
            }
        }
        throw new IntegrationCreationException();
    }

    /**
     * Converts the first schedule with this id; an unknown id throws ScheduleNotFoundException.
     */
    public NotificationPreference getSchedulePreference(int id) throws ScheduleNotFoundException {
        return findSchedule(id).toPreference();
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Same flow as createUser but through DemoUser.createAdmin and without permissions; myUserId
     * is unchanged.
     */
    public DemoUser createAdminUser(String name) throws
            DemoUser.NameTooShortException,
            DemoUser.NameTooLongException,
            DemoUser.InvalidNameException,
            SmartPhone.InvalidPhoneException {
        Logger.d(TAG, "createAdminUser: " + name);
        DemoUser newUser = DemoUser.createAdmin(name);
        newUser.setListener(this);
        users.put(newUser.getUserId(), newUser);
        notifyUsersChanged(newUser);
        return newUser;
    }

    /**
     * Returns the hub's own list, so a caller's add or remove changes the hub without any
     * notification.
     */
    public List<DemoRemote> getRemotes() {
        return remotes;
    }

    /**
     * Returns the remaining users, built by getUsers after the listener has been told.
     */
    public List<User> deleteUser(String userId) throws UserNotFoundException {
        Logger.d(TAG, "deleteUser: " + userId);
        if (!users.containsKey(userId)) {
            throw new UserNotFoundException();
        }
        users.remove(userId);
        notifyUsersChanged(null);
        return getUsers();
    }

    /**
     * Only opener devices with at least one supported function appear; cameras and openers with an
     * empty list are left out, so a missing key means no functions.
     */
    public Map<String, List<Integer>> getDeviceFunctions() {
        Map<String, List<Integer>> res = new HashMap<>();
        for (DemoDevice device : devices.values()) {
            if (device instanceof DemoOpenerDevice) {
                DemoOpenerDevice opener = (DemoOpenerDevice)device;
                List<Integer> functions = opener.getSupportedFunctions();
                if (!functions.isEmpty()) {
                    res.put(device.getDeviceId(), functions);
                }
            }
        }
        return res;
    }

    /**
     * Shared lookup for controlDevice, getGateDevice, getCameraDevice, getDeviceInfo and
     * setDeviceOrder; a null or unknown id throws DeviceNotFoundException.
     */
    public DemoDevice getDevice(String deviceId) throws DeviceNotFoundException {
        DemoDevice device = devices.get(deviceId);
        if (device == null) {
            throw new DeviceNotFoundException();
        }
        return device;
    }

    /**
     * Returns a new list in the order setDeviceOrder gave. Before that, the order follows HashMap
     * iteration, not the order devices were added.
     */
    public List<DemoDevice> getDevices() {
        return devices.values().stream().collect(Collectors.toList());
    }

    /**
     * Lists the devices in this order from now on, those not named after them in their present
     * order, and returns the ids in the new order. An unknown id throws DeviceNotFoundException
     * and changes nothing.
     */
    public List<String> setDeviceOrder(List<String> deviceIds) throws DeviceNotFoundException {
        Map<String, DemoDevice> ordered = new LinkedHashMap<>();
        for (String deviceId : deviceIds) {
            // Each id goes through getDevice, so an unknown one throws before the hub's map is
            // replaced.
            ordered.put(deviceId, getDevice(deviceId));
        }
        // putAll appends the remaining devices; for ids already present it overwrites the value
        // but keeps their earlier position. With devices a, b, c and order [c, a] the result is
        // [c, a, b]. An id repeated in deviceIds keeps its first position.
        ordered.putAll(devices);
        devices = ordered;
        return new ArrayList<>(devices.keySet());
    }

    /**
     * An unknown id throws DeviceNotFoundException before the type check; any device that is not
     * an opener throws NotGateDeviceException.
     */
    public DemoOpenerDevice getGateDevice(String deviceId) throws NotGateDeviceException, DeviceNotFoundException {
        DemoDevice device = getDevice(deviceId);
        if (!(device instanceof DemoOpenerDevice)) {
            throw new NotGateDeviceException();
        }
        return (DemoOpenerDevice) device;
    }

    /**
     * Converts every device in current map order; this is the list the listener receives in
     * onDevicesChanged.
     */
    public List<Device> getDeviceInfos() {
        List<Device> devices = new ArrayList<>();
        for (DemoDevice demoDevice : this.devices.values()) {
            devices.add(demoDevice.toDevice());
        }
        return devices;
    }

    /**
     * Returns the first camera whose matchesUid accepts the uid, or null; other device types are
     * skipped.
     */
    public DemoCameraDevice findCameraDevice(String cameraUid) {
        for (DemoDevice device : devices.values()) {
            if (device instanceof DemoCameraDevice) {
                DemoCameraDevice camera = (DemoCameraDevice) device;
                if (camera.matchesUid(cameraUid)) {
                    return camera;
                }
            }
        }
        return null;
    }

    /**
     * Built new on each call. Only the name, the serial number (and the hotspot name derived from
     * it) and the time zone vary; currentTime is the moment of the call, and the network and
     * version fields are fixed values.
     */
    public HubInfo getHubInfo() {
        HubInfo hubInfo = new HubInfo();
        hubInfo.name = name;
        hubInfo.serialNumber = serialNumber;
        hubInfo.hotspotSSID = buildHotspotSsid(serialNumber);
        hubInfo.hubId = getHubId();
        hubInfo.version = FIRMWARE_VERSION;
        hubInfo.hardwareVersion = HARDWARE_VERSION;
        hubInfo.currentNetwork = CURRENT_NETWORK;
        hubInfo.savedWifiNetwork = CURRENT_NETWORK;
        hubInfo.wifiSignal = WIFI_SIGNAL;
        hubInfo.ipAddress = IP_ADDRESS;
        hubInfo.macAddress = MAC_ADDRESS;
        hubInfo.currentTime = Instant.now();
        hubInfo.timeZone = timeZone;
        return hubInfo;
    }

    /**
     * Same lookup as getGateDevice but for cameras; a device that is not a camera throws
     * NotGateDeviceException.
     */
    public DemoCameraDevice getCameraDevice(String deviceId) throws NotGateDeviceException, DeviceNotFoundException {
        DemoDevice device = getDevice(deviceId);
        if (!(device instanceof DemoCameraDevice)) {
            throw new NotGateDeviceException();
        }
        return (DemoCameraDevice) device;
    }

    /**
     * Converted in stored order, so test notifications sent later come first.
     */
    public List<NotificationLog> getNotificationLogs() {
        return notificationLogs.stream().map(n -> n.toNotificationLog()).collect(Collectors.toList());
    }

    /**
     * Records a sent test notification, first in the history as the newest, and returns its text.
     */
    public String sendTestNotification() {
        String text = "Test notification from " + name;
        notificationLogs.add(0, new DemoNotificationLog(true, text, Instant.now()));
        return text;
    }

    public Device getDeviceInfo(String deviceId) throws DeviceNotFoundException {
        return getDevice(deviceId).toDevice();
    }

    /**
     * Drops all schedules without notifying; the next addSchedule gets id 0.
     */
    public void clearSchedules() {
        schedules.clear();
    }

    public List<NotificationPreference> getSchedulePreferences() {
        return schedules.stream().map(s -> s.toPreference()).collect(Collectors.toList());
    }

    public List<LogEntry> getLogsForDevice(String deviceId) {
        // Gathered from the devices on each call, so entries logged since the last call are
        // included. Cameras provide no logs.
        logEntries = new ArrayList<>();
        for (DemoDevice device : devices.values()) {
            if (device instanceof DemoOpenerDevice) {
                logEntries.addAll(((DemoOpenerDevice) device).getLogEntries());
            }
        }
        // An id with no opener behind it yields an empty list.
        return logEntries.stream().filter(l -> l.deviceId.equals(deviceId)).collect(Collectors.toList());
    }

    public DemoUser getMyUser() throws UserNotFoundException {
        Logger.d(TAG, "getMyDemoUser");
        return getUser(myUserId);
    }

    /**
     * containsKey is checked first so that a missing id throws instead of returning null.
     */
    public DemoUser getUser(String userId) throws UserNotFoundException {
        Logger.d(TAG, "getDemoUser: " + userId);
        if (!users.containsKey(userId)) {
            throw new UserNotFoundException();
        }
        return users.get(userId);
    }

    /**
     * Needs both the my user present and a phone matching myUserPhone on it; an exception from
     * findPhone is passed through.
     */
    public SmartPhone getMyUserPhone() throws UserNotFoundException, DemoUser.PhoneLookupException {
        Logger.d(TAG, "getMyDemoUserPhone");
        DemoUser demoUser = getMyUser();
        return demoUser.findPhone(myUserPhone);
    }

    /**
     * Case-insensitive match. When several users match, the one returned depends on HashMap order;
     * a null name matches nobody and throws.
     */
    public DemoUser findUserByName(String name) throws UserNotFoundException {
        return users.values().stream()
                .filter(u -> u.getName().equalsIgnoreCase(name))
                .findFirst()
                .orElseThrow(DemoHub.UserNotFoundException::new);
    }

    /**
     * A new list in HashMap order on each call; used both for the listener and as deleteUser's
     * result.
     */
    public List<User> getUsers() {
        Logger.d(TAG, "getUsers");
        return users.values().stream().map(u -> u.toUser()).collect(Collectors.toList());
    }

    /**
     * Stores the trimmed name only when validateName returns true, so an unchanged name sends no
     * onHubChanged. The name is trimmed again here because validateName trims only its local copy.
     */
    public void setName(String name) throws NameTooShortException, NameTooLongException, InvalidNameException {
        if (!validateName(name)) {
            return;
        }
        this.name = name.trim();
        notifyHubChanged();
    }

    public IntegrationManager getIntegration() {
        return integration;
    }

    /**
     * A new list in the order the remotes were added to the hub.
     */
    public List<RemoteControl> getRemoteControls() {
        return remotes.stream().map(r -> r.toRemoteControl()).collect(Collectors.toList());
    }
}
