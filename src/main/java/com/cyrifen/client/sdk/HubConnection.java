/*
 * Declares the client-side contract for talking to one hub: the hub itself, its users and their
 * phones, devices and cameras, cycle tests, remote controls, notification preferences and
 * voice-assistant or LAN integrations. Most operations come in two forms: an abstract method
 * taking an SddCallback, which a subclass implements, and a concrete method that builds an
 * SddFutureCallback, passes it to that abstract method and returns whatever its getOrThrow yields.
 * Change events travel the other way. A subclass calls the protected notify methods, and these
 * hand the new value to the registered HubConnectionListener through the inner ListenerWrapper and
 * SddExecutor. The only state held here is the listenerWrapper field: set by setListener, read by
 * every notify method.
 */
package com.cyrifen.client.sdk;

import com.cyrifen.client.sdk.model.device.CameraDevice;
import com.cyrifen.client.sdk.model.device.CameraDiscoveryInfo;
import com.cyrifen.client.sdk.model.device.CycleTest;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedAccess;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedParameter;
import com.cyrifen.client.sdk.model.device.OpenerDevice;
import com.cyrifen.client.sdk.model.hub.HubInfo;
import com.cyrifen.client.sdk.model.hub.WifiDiagnostic;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;
import com.cyrifen.client.sdk.model.integration.IntegrationInfo;
import com.cyrifen.client.sdk.model.integration.LanApiInfo;
import com.cyrifen.client.sdk.model.integration.SiriAccount;
import com.cyrifen.client.sdk.model.log.LogEntry;
import com.cyrifen.client.sdk.model.notification.NotificationLog;
import com.cyrifen.client.sdk.model.notification.NotificationPreference;
import com.cyrifen.client.sdk.model.notification.NotificationsSupported;
import com.cyrifen.client.sdk.model.remote.RemoteControl;
import com.cyrifen.client.sdk.model.user.Phone;
import com.cyrifen.client.sdk.model.user.User;
import com.cyrifen.client.sdk.model.user.UserDevicePermissions;
import com.cyrifen.client.sdk.model.user.UserTimePermissions;

import java.time.Duration;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Subclasses own the transport and state, such as the connection state and hub id, and implement
 * every abstract callback method. The concrete methods here never talk to a hub themselves; each
 * one only forwards its arguments, unchanged and in the same order, to its callback overload.
 */
public abstract class HubConnection {
    /**
     * Stays null until setListener is first called, which is why every notify method checks it
     * before dispatching. Each setListener call replaces it, so only the most recent listener
     * receives events dispatched afterwards.
     */
    private ListenerWrapper listenerWrapper;

    /**
     * Sets the listener that will get all the callbacks.
     */
    public void setListener(HubConnectionListener listener) {
        // A new wrapper is built on every call rather than updating the old one, so the previous
        // listener stops receiving events once this assignment is made.
        listenerWrapper = new ListenerWrapper(listener);
    }

    /**
     * Gets the current connection state of this connection.
     */
    public abstract HubConnectionState getConnectionState();

    /**
     * Gets the unique identifier for the hub associated with this connection.
     */
    public abstract String getHubId();

    // region Connection

    /**
     * Logs in to the hub {@link #getHubId()}.
     */
    public abstract void login(String password, boolean enableNotifications, SddCallback<HubConnection> callback);

    /**
     * Logs in with notifications disabled.
     *
     * @see #login(String, boolean, SddCallback)
     */
    @Deprecated
    public void login(String password, SddCallback<HubConnection> callback) {
        // Forwards false as enableNotifications, so this deprecated overload is the same as
        // calling the three-argument login with notifications turned off.
        login(password, false, callback);
    }

    /**
     * Logs out of the hub.
     */
    public abstract void logout(SddCallback<HubConnection> callback);

    /**
     * Sets up listeners and connection status and then returns this object on {@link SddCallback#onSuccess(Object)}
     *
     * @see #disconnect(SddCallback)
     */
    public abstract void connect(SddCallback<HubConnection> callback);

    /**
     * Disconnect this connection and clean up listeners. If the disconnection was successful, this object will be returned.
     *
     * @see #connect(SddCallback)
     */
    public abstract void disconnect(SddCallback<HubConnection> callback);
    // endregion

    // region Hub

    /**
     * @return information on the hub that this connection is associated, such as name and serial number.
     */
    public HubInfo getHubInfo() throws SddException {
        // The same three steps recur in every blocking wrapper in this class: create an
        // SddFutureCallback typed to the expected result, hand it to the abstract callback
        // overload, then return getOrThrow. A failure surfaces as the SddException thrown by
        // getOrThrow rather than as a return value. The subclass must complete the callback for
        // this call to produce a result.
        SddFutureCallback<HubInfo> callback = new SddFutureCallback<>();
        getHubInfo(callback);
        // Returns the HubInfo delivered to the callback. The name and serial number mentioned
        // above come from the subclass, not from this class.
        return callback.getOrThrow();
    }

    /** @see #getHubInfo() */
    public abstract void getHubInfo(SddCallback<HubInfo> callback);

    /**
     * Sets the name of the hub.
     */
    public HubInfo setHubInfoName(String name) throws SddException {
        // The new name goes to the callback form untouched. No trimming or empty-string check is
        // done here, and the result is the HubInfo the implementation reports back.
        SddFutureCallback<HubInfo> callback = new SddFutureCallback<>();
        setHubInfoName(name, callback);
        return callback.getOrThrow();
    }

    /** @see #setHubInfoName(String) */
    public abstract void setHubInfoName(String name, SddCallback<HubInfo> callback);

    /**
     * Sets the time zone of the hub.
     */
    public HubInfo setHubInfoTimeZone(TimeZone timeZone) throws SddException {
        // The TimeZone object is passed as is. Any conversion to an id or offset for the hub is
        // left to the subclass.
        SddFutureCallback<HubInfo> callback = new SddFutureCallback<>();
        setHubInfoTimeZone(timeZone, callback);
        return callback.getOrThrow();
    }

    /** @see #setHubInfoTimeZone(TimeZone) */
    public abstract void setHubInfoTimeZone(TimeZone timeZone, SddCallback<HubInfo> callback);

    /**
     * Only a callback form is declared for this query; its String result is whatever the
     * implementation delivers.
     */
    public abstract void getHubUpdateAvailable(SddCallback<String> callback);

    /**
     * Unlike startHubUpdate, this variant takes an explicit version string, which it passes
     * through to the implementation.
     */
    public abstract void startHubUpdateLegacy(String version, SddCallback<String> callback);

    /**
     * Takes no version argument, so the implementation decides what to apply; the result comes
     * back as a String.
     */
    public abstract void startHubUpdate(SddCallback<String> callback);

    /** Reset the hub to factory default. */
    public void startHubFactoryReset() throws SddException {
        // The callback is typed Void because a reset returns no data. The blocking form exists
        // only to wait for completion and surface an SddException on failure.
        SddFutureCallback<Void> callback = new SddFutureCallback<>();
        startHubFactoryReset(callback);
        // The Void result is discarded and the method is declared void. startDeviceDeregister, by
        // contrast, returns its Void value.
        callback.getOrThrow();
    }

    /** @see #startHubFactoryReset() */
    public abstract void startHubFactoryReset(SddCallback<Void> callback);

    /**
     * Returns the String delivered to the callback without parsing it; any structure inside the
     * string is for the caller to interpret.
     */
    public String getCameraSetupWifiInfo() throws SddException {
        SddFutureCallback<String> callback = new SddFutureCallback<>();
        getCameraSetupWifiInfo(callback);
        return callback.getOrThrow();
    }

    /** @see #getCameraSetupWifiInfo() */
    public abstract void getCameraSetupWifiInfo(SddCallback<String> callback);
    // endregion

    // region Hub Wifi Diagnostics

    public List<WifiDiagnostic> getHubWifiDiagnostics() throws SddException {
        // Yields the list handed to the callback. An empty list, rather than an exception, would
        // mean that the implementation reported no entries.
        SddFutureCallback<List<WifiDiagnostic>> callback = new SddFutureCallback<>();
        getHubWifiDiagnostics(callback);
        return callback.getOrThrow();
    }

    /** @see #getHubWifiDiagnostics() */
    public abstract void getHubWifiDiagnostics(SddCallback<List<WifiDiagnostic>> callback);

    /**
     * The int setting and the two booleans are forwarded in the same order. Because two adjacent
     * parameters are both boolean, swapping factoryResetOnUpdate and deviceUpgradeOnUpdate at a
     * call site compiles without warning.
     */
    public void setHubTestBehaviour(int behaviourSetting, boolean factoryResetOnUpdate, boolean deviceUpgradeOnUpdate) throws SddException {
        SddFutureCallback<Void> callback = new SddFutureCallback<>();
        setHubTestBehaviour(behaviourSetting, factoryResetOnUpdate, deviceUpgradeOnUpdate, callback);
        callback.getOrThrow();
    }

    /** @see #setHubTestBehaviour(int, boolean, boolean)  */
    public abstract void setHubTestBehaviour(int behaviourSetting, boolean factoryResetOnUpdate, boolean deviceUpgradeOnUpdate, SddCallback<Void> callback);
    // endregion

    // region User

    /**
     * Gets all users associated with this {@link HubConnection}
     */
    public List<User> getUsers() throws SddException {
        // Returns the full user list from the callback; filtering by enabled or admin state, if
        // wanted, is up to the caller.
        SddFutureCallback<List<User>> callback = new SddFutureCallback<>();
        getUsers(callback);
        return callback.getOrThrow();
    }

    /** @see #getUsers() */
    public abstract void getUsers(SddCallback<List<User>> callback);

    /**
     * Creates the admin user.
     */
    public User createAdminUser(String name) throws SddException {
        // Takes only a name: no time or device permissions are passed, in contrast with createUser
        // below.
        SddFutureCallback<User> callback = new SddFutureCallback<>();
        createAdminUser(name, callback);
        return callback.getOrThrow();
    }

    /** @see #createAdminUser(String)  */
    public abstract void createAdminUser(String name, SddCallback<User> callback);

    /**
     * Creates a new user with the given name and permissions.
     */
    public User createUser(String name, UserTimePermissions timeAccess, Map<String, UserDevicePermissions> devicePermissions) throws SddException {
        // Both permission arguments go to the implementation unchanged. The map keys are Strings
        // chosen by the caller, and this method does not check them against any device list.
        SddFutureCallback<User> callback = new SddFutureCallback<>();
        createUser(name, timeAccess, devicePermissions, callback);
        return callback.getOrThrow();
    }

    /** @see #createUser(String, UserTimePermissions, Map)  */
    public abstract void createUser(String userName, UserTimePermissions timeAccess, Map<String, UserDevicePermissions> devicePermissions, SddCallback<User> callback);

    /**
     * Gets the user associated with the provided username
     */
    public User getUser(String userName) throws SddException {
        // Looks a single user up by userName and returns the User delivered to the callback.
        SddFutureCallback<User> callback = new SddFutureCallback<>();
        getUser(userName, callback);
        return callback.getOrThrow();
    }

    /** @see #getUser(String)  */
    public abstract void getUser(String userName, SddCallback<User> callback);

    /**
     * Delete the given user associated with the provided username
     */
    public List<User> deleteUser(String userName) throws SddException {
        // The result is a List of users from the callback, not the deleted User, so callers that
        // want the remaining users can use this return value directly.
        SddFutureCallback<List<User>> callback = new SddFutureCallback<>();
        deleteUser(userName, callback);
        return callback.getOrThrow();
    }

    /** @see #deleteUser(String)  */
    public abstract void deleteUser(String userName, SddCallback<List<User>> callback);

    /**
     * The first String identifies which user to change, and the second is the new display value.
     * Both are Strings, so swapping them compiles silently.
     */
    public User setUserName(String username, String name) throws SddException {
        SddFutureCallback<User> callback = new SddFutureCallback<>();
        setUserName(username, name, callback);
        return callback.getOrThrow();
    }

    /** @see #setUserName(String, String)  */
    public abstract void setUserName(String userName, String name, SddCallback<User> callback);

    /**
     * Same shape as setUserName: the user key first, then the new email, and the updated User is
     * returned.
     */
    public User setUserEmail(String username, String email) throws SddException {
        SddFutureCallback<User> callback = new SddFutureCallback<>();
        setUserEmail(username, email, callback);
        return callback.getOrThrow();
    }

    /** @see #setUserEmail(String, String)  */
    public abstract void setUserEmail(String userName, String email, SddCallback<User> callback);

    /**
     * Forwards the enabled flag for the named user and returns the updated User reported by the
     * implementation.
     */
    public User setUserEnabled(String username, boolean enabled) throws SddException {
        SddFutureCallback<User> callback = new SddFutureCallback<>();
        setUserEnabled(username, enabled, callback);
        return callback.getOrThrow();
    }

    /** @see #setUserEnabled(String, boolean)  */
    public abstract void setUserEnabled(String userName, boolean enabled, SddCallback<User> callback);

    /**
     * Forwards the admin flag for the named user; the User delivered to the callback is returned.
     */
    public User setUserAdmin(String username, boolean admin) throws SddException {
        SddFutureCallback<User> callback = new SddFutureCallback<>();
        setUserAdmin(username, admin, callback);
        return callback.getOrThrow();
    }

    /** @see #setUserAdmin(String, boolean)  */
    public abstract void setUserAdmin(String userName, boolean admin, SddCallback<User> callback);

    /**
     * Resets the password of the given user.
     */
    public User resetUserPassword(String userName) throws SddException {
        // Returns a User rather than a new password string; whatever reset data the hub produces
        // is carried in that object.
        SddFutureCallback<User> callback = new SddFutureCallback<>();
        resetUserPassword(userName, callback);
        return callback.getOrThrow();
    }

    /** @see #resetUserPassword(String)  */
    public abstract void resetUserPassword(String userName, SddCallback<User> callback);

    /**
     * The UserTimePermissions object is passed whole, so a partial change needs the caller to
     * build the complete permissions value first.
     */
    public User setUserTimePermissions(String username, UserTimePermissions permissions) throws SddException {
        SddFutureCallback<User> callback = new SddFutureCallback<>();
        setUserTimePermissions(username, permissions, callback);
        return callback.getOrThrow();
    }

    /** @see #setUserTimePermissions(String, UserTimePermissions)  */
    public abstract void setUserTimePermissions(String userName, UserTimePermissions permissions, SddCallback<User> callback);

    /**
     * The whole map is forwarded in one call. Whether entries left out of the map are kept or
     * removed on the hub is decided by the implementation.
     */
    public User setUserDevicePermissions(String username, Map<String, UserDevicePermissions> permissions) throws SddException {
        SddFutureCallback<User> callback = new SddFutureCallback<>();
        setUserDevicePermissions(username, permissions, callback);
        return callback.getOrThrow();
    }

    /** @see #setUserDevicePermissions(String, Map)  */
    public abstract void setUserDevicePermissions(String userName, Map<String, UserDevicePermissions> permissions, SddCallback<User> callback);

    /**
     * Retrieves the currently logged in user.
     */
    public User getMyUser() throws SddException {
        // Takes no user argument; which user counts as logged in is tracked by the subclass,
        // typically after login.
        SddFutureCallback<User> callback = new SddFutureCallback<>();
        getMyUser(callback);
        return callback.getOrThrow();
    }

    /** @see #getMyUser()  */
    public abstract void getMyUser(SddCallback<User> callback);

    /**
     * Returns the current user's User object as delivered to the callback; no argument selects the
     * user.
     */
    public User startMyUserAccess() throws SddException {
        SddFutureCallback<User> callback = new SddFutureCallback<>();
        startMyUserAccess(callback);
        return callback.getOrThrow();
    }

    /** @see #startMyUserAccess()  */
    public abstract void startMyUserAccess(SddCallback<User> callback);

    /**
     * Sends a test notification to the currently logged in user over all medias (e.g., push, email, text) and immediately returns the notification text.
     */
    public String startNotificationTest() throws SddException {
        // The returned String is the notification text that the callback form reports.
        SddFutureCallback<String> callback = new SddFutureCallback<>();
        startNotificationTest(callback);
        return callback.getOrThrow();
    }

    /** @see #startNotificationTest()  */
    public abstract void startNotificationTest(SddCallback<String> callback);

    /**
     * Old password first, new password second; both are Strings, so the order at the call site
     * matters and is not checked here.
     */
    public User setMyUserPassword(String oldPassword, String newPassword) throws SddException {
        SddFutureCallback<User> callback = new SddFutureCallback<>();
        setMyUserPassword(oldPassword, newPassword, callback);
        return callback.getOrThrow();
    }

    /** @see #setMyUserPassword(String, String)  */
    public abstract void setMyUserPassword(String oldPassword, String newPassword, SddCallback<User> callback);

    /**
     * Fetches the recovery question as a String. Its answer is what
     * startMyUserForgotPasswordRecovery takes as its argument.
     */
    public String getMyUserForgotPasswordRecoveryQuestion() throws SddException {
        SddFutureCallback<String> callback = new SddFutureCallback<>();
        getMyUserForgotPasswordRecoveryQuestion(callback);
        return callback.getOrThrow();
    }

    /** @see #getMyUserForgotPasswordRecoveryQuestion()  */
    public abstract void getMyUserForgotPasswordRecoveryQuestion(SddCallback<String> callback);

    public Void startMyUserForgotPasswordRecovery(String answer) throws SddException {
        // The Void value carries no data. A normal return means the call succeeded, and a failure
        // throws.
        SddFutureCallback<Void> callback = new SddFutureCallback<>();
        startMyUserForgotPasswordRecovery(answer, callback);
        return callback.getOrThrow();
    }

    /** @see #startMyUserForgotPasswordRecovery(String)  */
    public abstract void startMyUserForgotPasswordRecovery(String answer, SddCallback<Void> callback);

    /**
     * Three String parameters in the order question, answer, password. A call with them swapped
     * still compiles, so the order must be kept by hand.
     */
    public User setMyUserPasswordRecovery(String question, String answer, String password) throws SddException {
        SddFutureCallback<User> callback = new SddFutureCallback<>();
        setMyUserPasswordRecovery(question, answer, password, callback);
        return callback.getOrThrow();
    }

    /** @see #setMyUserPasswordRecovery(String, String, String)  */
    public abstract void setMyUserPasswordRecovery(String question, String answer, String password, SddCallback<User> callback);

    /**
     * Takes no arguments and returns the updated current User from the callback.
     */
    public User resetMyUserPasswordRecovery() throws SddException {
        SddFutureCallback<User> callback = new SddFutureCallback<>();
        resetMyUserPasswordRecovery(callback);
        return callback.getOrThrow();
    }

    /** @see #resetMyUserPasswordRecovery()  */
    public abstract void resetMyUserPasswordRecovery(SddCallback<User> callback);
    // endregion

    // region Log

    /**
     * Gets all the log entries for the provided device
     */
    public List<LogEntry> getDeviceLogs(String deviceId) throws SddException {
        SddFutureCallback<List<LogEntry>> callback = new SddFutureCallback<>();
        // The deviceId argument selects which device's entries are fetched.
        getDeviceLogs(deviceId, callback);
        return callback.getOrThrow();
    }

    /** @see #getDeviceLogs(String)  */
    public abstract void getDeviceLogs(String deviceId, SddCallback<List<LogEntry>> callback);
    // endregion

    // region Device

    /**
     * Retrieves all devices
     */
    public List<Device> getDevices() throws SddException {
        // Returns every device the implementation reports in one list; the next method,
        // setMyDeviceOrder, is declared only in callback form and reports a List of ids back.
        SddFutureCallback<List<Device>> callback = new SddFutureCallback<>();
        getDevices(callback);
        return callback.getOrThrow();
    }

    /** @see #getDevices()  */
    public abstract void getDevices(SddCallback<List<Device>> callback);

    /**
     * Update the device across the hub with the new desired device ordering
     */
    public abstract void setMyDeviceOrder(List<String> deviceIds, SddCallback<List<String>> callback);

    /**
     * Get the device requested from the hub.
     */
    public Device getDevice(String deviceId) throws SddException {
        // Looks up one device by id; the Device result may be a subtype such as OpenerDevice,
        // since both types appear in this class.
        SddFutureCallback<Device> callback = new SddFutureCallback<>();
        getDevice(deviceId, callback);
        return callback.getOrThrow();
    }

    /** @see #getDevice(String)  */
    public abstract void getDevice(String deviceId, SddCallback<Device> callback);

    /**
     * Sets the name of the device on the hub and returns the device.
     */
    public Device setDeviceName(String deviceId, String name) throws SddException {
        // Returns the Device reported after the rename, so callers can refresh their copy from
        // this value instead of refetching.
        SddFutureCallback<Device> callback = new SddFutureCallback<>();
        setDeviceName(deviceId, name, callback);
        return callback.getOrThrow();
    }

    /** @see #setDeviceName(String, String)  */
    public abstract void setDeviceName(String deviceId, String name, SddCallback<Device> callback);

    /**
     * Deregister the provided device.
     */
    public Void startDeviceDeregister(String deviceId) throws SddException {
        // The callback overload returns an SddCancellable, but this blocking form drops it. A
        // caller that needs to cancel a deregistration must use the callback form and keep that
        // handle.
        SddFutureCallback<Void> callback = new SddFutureCallback<>();
        startDeviceDeregister(deviceId, callback);
        // A Void can only hold null, so a normal return means the deregistration succeeded and
        // carries no further data.
        return callback.getOrThrow();
    }

    /** @see #startDeviceDeregister(String)  */
    public abstract SddCancellable startDeviceDeregister(String deviceId, SddCallback<Void> callback);

    /**
     * Forcefully deregister a non-responsive device.
     */
    public Void startDeviceForceDeregister(String deviceId) throws SddException {
        // Unlike startDeviceDeregister, the callback overload here returns void, so a forced
        // deregistration offers no cancel handle.
        SddFutureCallback<Void> callback = new SddFutureCallback<>();
        startDeviceForceDeregister(deviceId, callback);
        return callback.getOrThrow();
    }

    /** @see #startDeviceForceDeregister(String)  */
    public abstract void startDeviceForceDeregister(String deviceId, SddCallback<Void> callback);

    /**
     * Registration is driven by a pin code alone and yields an OpenerDevice, the more specific
     * type, rather than a plain Device.
     */
    public OpenerDevice startDeviceRegister(String pinCode) throws SddException {
        SddFutureCallback<OpenerDevice> callback = new SddFutureCallback<>();
        startDeviceRegister(pinCode, callback);
        return callback.getOrThrow();
    }

    /** @see #startDeviceRegister(String)  */
    public abstract void startDeviceRegister(String pinCode, SddCallback<OpenerDevice> callback);

    /**
     * Refreshes the device information and return the updated device information.
     */
    public Device startDeviceRefresh(String deviceId) throws SddException {
        // Returns the Device produced after the refresh, not the object the caller held before.
        SddFutureCallback<Device> callback = new SddFutureCallback<>();
        startDeviceRefresh(deviceId, callback);
        return callback.getOrThrow();
    }

    /** @see #startDeviceRefresh(String)  */
    public abstract void startDeviceRefresh(String deviceId, SddCallback<Device> callback);

    /**
     * Sends a command to the device.
     */
    public Device sendDeviceCommand(String deviceId, int behaviour) throws SddException {
        // Goes through the three-argument callback overload, which adds a null cmdopt. For
        // example, sendDeviceCommand("d1", 2) reaches the abstract method as ("d1", 2, null,
        // callback).
        SddFutureCallback<Device> callback = new SddFutureCallback<>();
        sendDeviceCommand(deviceId, behaviour, callback);
        return callback.getOrThrow();
    }

    /**
     * Sends a command to the device.
     */
    public Device sendDeviceCommand(String deviceId, int behaviour, String cmdopt) throws SddException {
        // Calls the abstract four-argument method directly, so a null cmdopt passed here reaches
        // the implementation exactly as the two-argument form's does.
        SddFutureCallback<Device> callback = new SddFutureCallback<>();
        sendDeviceCommand(deviceId, behaviour, cmdopt, callback);
        return callback.getOrThrow();
    }

    /**
     * Sends a command to the device.
     */
    public void sendDeviceCommand(String deviceId, int behaviour, SddCallback<Device> callback) {
        // Supplies null for cmdopt, so every implementation of the abstract overload must accept a
        // null option string.
        sendDeviceCommand(deviceId, behaviour, null, callback);
    }

    /** @see #sendDeviceCommand(String, int, String)  */
    public abstract void sendDeviceCommand(String deviceId, int behaviour, String cmdopt, SddCallback<Device> callback);

    public OpenerDevice setDevicePartOpenAlias(String deviceId, int partOpenCommand, int partOpenMode) throws SddException {
        // The part open command and mode are passed on unchanged.
        SddFutureCallback<OpenerDevice> callback = new SddFutureCallback<>();
        setDevicePartOpenAlias(deviceId, partOpenCommand, partOpenMode, callback);
        // Returns the OpenerDevice from the callback, reflecting the alias settings as the
        // implementation reports them.
        return callback.getOrThrow();
    }

    /** @see #setDevicePartOpenAlias(String, int, int)  */
    public abstract void setDevicePartOpenAlias(String deviceId, int partOpenCommand, int partOpenMode, SddCallback<OpenerDevice> callback);

    /**
     * The position int is forwarded without a range check; any limits are enforced by the
     * implementation or the hub.
     */
    public OpenerDevice setDevicePartOpenPosition(String deviceId, int partOpenPosition) throws SddException {
        SddFutureCallback<OpenerDevice> callback = new SddFutureCallback<>();
        setDevicePartOpenPosition(deviceId, partOpenPosition, callback);
        return callback.getOrThrow();
    }

    /** @see #setDevicePartOpenPosition(String, int)  */
    public abstract void setDevicePartOpenPosition(String deviceId, int partOpenPosition, SddCallback<OpenerDevice> callback);

    /**
     * Passes the DeviceAdvancedAccess object whole and returns the updated OpenerDevice.
     */
    public OpenerDevice setDeviceAdvancedAccess(String deviceId, DeviceAdvancedAccess access) throws SddException {
        SddFutureCallback<OpenerDevice> callback = new SddFutureCallback<>();
        setDeviceAdvancedAccess(deviceId, access, callback);
        return callback.getOrThrow();
    }

    /** @see #setDeviceAdvancedAccess(String, DeviceAdvancedAccess)  */
    public abstract void setDeviceAdvancedAccess(String deviceId, DeviceAdvancedAccess access, SddCallback<OpenerDevice> callback);

    /**
     * The style is a free-form String here; no validation against a fixed set of styles happens in
     * this class.
     */
    public OpenerDevice setMyDeviceStyle(String deviceId, String style) throws SddException {
        SddFutureCallback<OpenerDevice> callback = new SddFutureCallback<>();
        setMyDeviceStyle(deviceId, style, callback);
        return callback.getOrThrow();
    }

    /** @see #setMyDeviceStyle(String, String)  */
    public abstract void setMyDeviceStyle(String deviceId, String style, SddCallback<OpenerDevice> callback);

    /**
     * Returns a DeviceAdvancedParameter rather than a device, so the caller gets back the
     * parameter as the implementation reports it.
     */
    public DeviceAdvancedParameter setDeviceAdvancedParameter(String deviceId, DeviceAdvancedParameter deviceAdvancedParameter) throws SddException {
        SddFutureCallback<DeviceAdvancedParameter> callback = new SddFutureCallback<>();
        setDeviceAdvancedParameter(deviceId, deviceAdvancedParameter, callback);
        return callback.getOrThrow();
    }

    /** @see #setDeviceAdvancedParameter(String, DeviceAdvancedParameter)  */
    public abstract void setDeviceAdvancedParameter(String deviceId, DeviceAdvancedParameter deviceAdvancedParameter, SddCallback<DeviceAdvancedParameter> callback);

    /**
     * The camera list holds String ids and is passed on as is; an empty list is forwarded like any
     * other.
     */
    public OpenerDevice setDevicePairedCameras(String deviceId, List<String> cameras) throws SddException {
        SddFutureCallback<OpenerDevice> callback = new SddFutureCallback<>();
        setDevicePairedCameras(deviceId, cameras, callback);
        return callback.getOrThrow();
    }

    /** @see #setDevicePairedCameras(String, List)  */
    public abstract void setDevicePairedCameras(String deviceId, List<String> cameras, SddCallback<OpenerDevice> callback);

    public CycleTest resetDeviceCycleTest(String deviceId) throws SddException {
        // The device id is passed on as given, and the CycleTest result is returned.
        SddFutureCallback<CycleTest> callback = new SddFutureCallback<>();
        resetDeviceCycleTest(deviceId, callback);
        return callback.getOrThrow();
    }

    /** @see #resetDeviceCycleTest(String)  */
    public abstract void resetDeviceCycleTest(String deviceId, SddCallback<CycleTest> callback);

    public CycleTest getDeviceCycleTest(String deviceId) throws SddException {
        // Reads the CycleTest of the given device without changing it here.
        SddFutureCallback<CycleTest> callback = new SddFutureCallback<>();
        getDeviceCycleTest(deviceId, callback);
        return callback.getOrThrow();
    }

    /** @see #getDeviceCycleTest(String)  */
    public abstract void getDeviceCycleTest(String deviceId, SddCallback<CycleTest> callback);

    /**
     * The count is forwarded without bounds checking; zero or negative values reach the
     * implementation unchanged.
     */
    public CycleTest setDeviceCycleTestProgressNotification(String deviceId, int count) throws SddException {
        SddFutureCallback<CycleTest> callback = new SddFutureCallback<>();
        setDeviceCycleTestProgressNotification(deviceId, count, callback);
        return callback.getOrThrow();
    }

    /** @see #setDeviceCycleTestProgressNotification(String, int)  */
    public abstract void setDeviceCycleTestProgressNotification(String deviceId, int count, SddCallback<CycleTest> callback);

    /**
     * Turns the cycle test on or off for the device and returns the CycleTest reported back.
     */
    public CycleTest setDeviceCycleTestActive(String deviceId, boolean enabled) throws SddException {
        SddFutureCallback<CycleTest> callback = new SddFutureCallback<>();
        setDeviceCycleTestActive(deviceId, enabled, callback);
        return callback.getOrThrow();
    }

    /** @see #setDeviceCycleTestActive(String, boolean)  */
    public abstract void setDeviceCycleTestActive(String deviceId, boolean enabled, SddCallback<CycleTest> callback);

    /**
     * waitMins is passed as a plain int; no conversion to another time unit happens in this class.
     */
    public CycleTest setDeviceCycleTestWaitTime(String deviceId, int waitMins) throws SddException {
        SddFutureCallback<CycleTest> callback = new SddFutureCallback<>();
        setDeviceCycleTestWaitTime(deviceId, waitMins, callback);
        return callback.getOrThrow();
    }

    /** @see #setDeviceCycleTestWaitTime(String, int)  */
    public abstract void setDeviceCycleTestWaitTime(String deviceId, int waitMins, SddCallback<CycleTest> callback);
    // endregion

    // region Camera Device

    public List<CameraDiscoveryInfo> startCameraNetworkDiscovery() throws SddException {
        // Returns the discovered cameras as a list of CameraDiscoveryInfo. An empty list would
        // mean that nothing was reported, not a failure.
        SddFutureCallback<List<CameraDiscoveryInfo>> callback = new SddFutureCallback<>();
        startCameraNetworkDiscovery(callback);
        return callback.getOrThrow();
    }

    /** @see #startCameraNetworkDiscovery()  */
    public abstract void startCameraNetworkDiscovery(SddCallback<List<CameraDiscoveryInfo>> callback);

    /**
     * Takes a camera id, which could come from a startCameraNetworkDiscovery result, and returns
     * the registered CameraDevice.
     */
    public CameraDevice startCameraRegister(String cameraId) throws SddException {
        SddFutureCallback<CameraDevice> callback = new SddFutureCallback<>();
        startCameraRegister(cameraId, callback);
        return callback.getOrThrow();
    }

    /** @see #startCameraRegister(String)  */
    public abstract void startCameraRegister(String cameraId, SddCallback<CameraDevice> callback);

    /**
     * The chime type is an int forwarded unchanged; no mapping from ints to chime kinds exists in
     * this class.
     */
    public CameraDevice setCameraChimeType(String cameraId, int chimeType) throws SddException {
        SddFutureCallback<CameraDevice> callback = new SddFutureCallback<>();
        setCameraChimeType(cameraId, chimeType, callback);
        return callback.getOrThrow();
    }

    /** @see #setCameraChimeType(String, int)  */
    public abstract void setCameraChimeType(String cameraId, int chimeType, SddCallback<CameraDevice> callback);

    /**
     * The enabled flag and sensitivity go together in one call, so changing one setting still
     * requires passing the current value of the other.
     */
    public CameraDevice setCameraMotionDetectionSettings(String cameraId, boolean enabled, int sensitivity) throws SddException {
        SddFutureCallback<CameraDevice> callback = new SddFutureCallback<>();
        setCameraMotionDetectionSettings(cameraId, enabled, sensitivity, callback);
        return callback.getOrThrow();
    }

    /** @see #setCameraMotionDetectionSettings(String, boolean, int)  */
    public abstract void setCameraMotionDetectionSettings(String cameraId, boolean enabled, int sensitivity, SddCallback<CameraDevice> callback);

    /**
     * Mirrors the motion settings method: one flag and one int sensitivity, forwarded without
     * checks, and the updated CameraDevice is returned.
     */
    public CameraDevice setCameraAudioDetectionSettings(String cameraId, boolean enabled, int sensitivity) throws SddException {
        SddFutureCallback<CameraDevice> callback = new SddFutureCallback<>();
        setCameraAudioDetectionSettings(cameraId, enabled, sensitivity, callback);
        return callback.getOrThrow();
    }

    /** @see #setCameraAudioDetectionSettings(String, boolean, int)  */
    public abstract void setCameraAudioDetectionSettings(String cameraId, boolean enabled, int sensitivity, SddCallback<CameraDevice> callback);

    /**
     * Returns the CameraDevice reported after the format request, as delivered to the callback.
     */
    public CameraDevice startCameraFormatSDCard(String cameraId) throws SddException {
        SddFutureCallback<CameraDevice> callback = new SddFutureCallback<>();
        startCameraFormatSDCard(cameraId, callback);
        return callback.getOrThrow();
    }

    /** @see #startCameraFormatSDCard(String)  */
    public abstract void startCameraFormatSDCard(String cameraId, SddCallback<CameraDevice> callback);

    /**
     * Returns a CameraDevice from the callback even though the camera is being rebooted; its state
     * reflects whatever the implementation reports.
     */
    public CameraDevice startCameraReboot(String cameraId) throws SddException {
        SddFutureCallback<CameraDevice> callback = new SddFutureCallback<>();
        startCameraReboot(cameraId, callback);
        return callback.getOrThrow();
    }

    /** @see #startCameraReboot(String)  */
    public abstract void startCameraReboot(String cameraId, SddCallback<CameraDevice> callback);

    /**
     * Two adjacent booleans, so motionRecording and motionAudioRecording can be swapped at a call
     * site without a compile error.
     */
    public CameraDevice setCameraSDRecordingSettings(String cameraId, boolean motionRecording, boolean motionAudioRecording) throws SddException {
        SddFutureCallback<CameraDevice> callback = new SddFutureCallback<>();
        setCameraSDRecordingSettings(cameraId, motionRecording, motionAudioRecording, callback);
        return callback.getOrThrow();
    }

    /** @see #setCameraSDRecordingSettings(String, boolean, boolean)  */
    public abstract void setCameraSDRecordingSettings(String cameraId, boolean motionRecording, boolean motionAudioRecording, SddCallback<CameraDevice> callback);
    // endregion

    // region User Phone

    /**
     * Gets all phones of the given user.
     */
    public List<Phone> getUserPhones(String userName) throws SddException {
        // Lists the phones of the named user; userName chooses the user, as it does in the other
        // user phone methods below.
        SddFutureCallback<List<Phone>> callback = new SddFutureCallback<>();
        getUserPhones(userName, callback);
        return callback.getOrThrow();
    }

    /** @see #getUserPhones(String)  */
    public abstract void getUserPhones(String userName, SddCallback<List<Phone>> callback);

    /**
     * Creates a new Phone
     */
    public Phone createUserPhone(String userName, String name) throws SddException {
        // Creates a phone under the given user with the given display name and returns the new
        // Phone. Both arguments are Strings, so the order matters.
        SddFutureCallback<Phone> callback = new SddFutureCallback<>();
        createUserPhone(userName, name, callback);
        return callback.getOrThrow();
    }

    /** @see #createUserPhone(String, String)  */
    public abstract void createUserPhone(String userName, String name, SddCallback<Phone> callback);

    /**
     * Retrieves the user phone requested.
     */
    public Phone getUserPhone(String userName, String phoneKey) throws SddException {
        // Looks up a phone by the pair userName and phoneKey; the key alone is not passed, so both
        // must be known.
        SddFutureCallback<Phone> callback = new SddFutureCallback<>();
        getUserPhone(userName, phoneKey, callback);
        return callback.getOrThrow();
    }

    /** @see #getUserPhone(String, String)  */
    public abstract void getUserPhone(String userName, String phoneKey, SddCallback<Phone> callback);

    /**
     * Deletes the user phone requested and returns all remaining user phones.
     */
    public List<Phone> deleteUserPhone(String userName, String phoneKey) throws SddException {
        // Uses the same userName and phoneKey pair as getUserPhone, and returns a List of Phone
        // rather than the deleted one.
        SddFutureCallback<List<Phone>> callback = new SddFutureCallback<>();
        deleteUserPhone(userName, phoneKey, callback);
        return callback.getOrThrow();
    }

    /** @see #deleteUserPhone(String, String)  */
    public abstract void deleteUserPhone(String userName, String phoneKey, SddCallback<List<Phone>> callback);

    /**
     * Updates the phone name.
     */
    public Phone setUserPhoneName(String userName, String phoneKey, String phoneName) throws SddException {
        // Three Strings in the order user, phone key, new name; swapping any two still compiles.
        SddFutureCallback<Phone> callback = new SddFutureCallback<>();
        setUserPhoneName(userName, phoneKey, phoneName, callback);
        return callback.getOrThrow();
    }

    /** @see #setUserPhoneName(String, String, String)  */
    public abstract void setUserPhoneName(String userName, String phoneKey, String phoneName, SddCallback<Phone> callback);

    /**
     * Send an invite email containing instructions on using the app.
     */
    public String sendUserPhoneInviteEmail(String userName, String phoneKey, String email) throws SddException {
        // The email address is passed separately from the user and phone, so the address used need
        // not be the one stored on the user.
        SddFutureCallback<String> callback = new SddFutureCallback<>();
        sendUserPhoneInviteEmail(userName, phoneKey, email, callback);
        return callback.getOrThrow();
    }

    /** @see #sendUserPhoneInviteEmail(String, String, String)  */
    public abstract void sendUserPhoneInviteEmail(String userName, String phoneKey, String email, SddCallback<String> callback);

    /**
     * Retrieves the user phone requested's invite text.
     */
    public String getUserPhoneInviteText(String userName, String phoneKey) throws SddException {
        // Returns the invite text as a String without sending anything, unlike
        // sendUserPhoneInviteEmail.
        SddFutureCallback<String> callback = new SddFutureCallback<>();
        getUserPhoneInviteText(userName, phoneKey, callback);
        return callback.getOrThrow();
    }

    /** @see #getUserPhoneInviteText(String, String)  */
    public abstract void getUserPhoneInviteText(String userName, String phoneKey, SddCallback<String> callback);

    /**
     * Updates the phone enabled.
     */
    public Phone setUserPhoneEnabled(String userName, String phoneKey, boolean phoneEnabled) throws SddException {
        // Forwards the enabled flag for one phone of one user and returns the updated Phone.
        SddFutureCallback<Phone> callback = new SddFutureCallback<>();
        setUserPhoneEnabled(userName, phoneKey, phoneEnabled, callback);
        return callback.getOrThrow();
    }

    /** @see #setUserPhoneEnabled(String, String, boolean)  */
    public abstract void setUserPhoneEnabled(String userName, String phoneKey, boolean phoneEnabled, SddCallback<Phone> callback);

    /**
     * Updates the current user's phone push configuration.
     */
    public Phone setMyUserPhonePushConfiguration(String arnDeviceId) throws SddException {
        // Only the device id String is given; the current user and phone are resolved by the
        // implementation.
        SddFutureCallback<Phone> callback = new SddFutureCallback<>();
        setMyUserPhonePushConfiguration(arnDeviceId, callback);
        return callback.getOrThrow();
    }

    /** @see #setMyUserPhonePushConfiguration(String)  */
    public abstract void setMyUserPhonePushConfiguration(String arnDeviceId, SddCallback<Phone> callback);

    /**
     * Get the currently logged in user's phone.
     */
    public Phone getMyUserPhone() throws SddException {
        // Takes no arguments; which phone counts as the current one is left to the subclass.
        SddFutureCallback<Phone> callback = new SddFutureCallback<>();
        getMyUserPhone(callback);
        return callback.getOrThrow();
    }

    /** @see #getMyUserPhone() */
    public abstract void getMyUserPhone(SddCallback<Phone> callback);
    // endregion

    // region Remote Control

    public List<RemoteControl> getRemoteControls() throws SddException {
        // Returns every remote control reported; the ids used by the methods below are ints,
        // unlike the String ids used for devices.
        SddFutureCallback<List<RemoteControl>> callback = new SddFutureCallback<>();
        getRemoteControls(callback);
        return callback.getOrThrow();
    }

    /** @see #getRemoteControls()  */
    public abstract void getRemoteControls(SddCallback<List<RemoteControl>> callback);

    /**
     * Registers a new remote control.
     */
    public RemoteControl startRemoteControlCodeset(String codesetName, int codeset, String remoteButton) throws SddException {
        // The codeset name, codeset number and button name are forwarded in that order; the
        // RemoteControl delivered to the callback is returned.
        SddFutureCallback<RemoteControl> callback = new SddFutureCallback<>();
        startRemoteControlCodeset(codesetName, codeset, remoteButton, callback);
        return callback.getOrThrow();
    }

    /** @see #startRemoteControlCodeset(String, int, String)  */
    public abstract void startRemoteControlCodeset(String codesetName, int codeset, String remoteButton, SddCallback<RemoteControl> callback);

    /**
     * Returns a map from String keys to lists of Integer values, as delivered; the shape suggests
     * pairing with startRemoteControlCodeset's name and number, but nothing here enforces it.
     */
    public Map<String, List<Integer>> getRemoteControlCodesetOptions() throws SddException {
        SddFutureCallback<Map<String, List<Integer>>> callback = new SddFutureCallback<>();
        getRemoteControlCodesetOptions(callback);
        return callback.getOrThrow();
    }

    /** @see #getRemoteControlCodesetOptions()  */
    public abstract void getRemoteControlCodesetOptions(SddCallback<Map<String, List<Integer>>> callback);

    /**
     * Get information on the remote control requested.
     */
    public RemoteControl getRemoteControl(int id) throws SddException {
        // Remote controls are addressed by an int id here, not a String.
        SddFutureCallback<RemoteControl> callback = new SddFutureCallback<>();
        getRemoteControl(id, callback);
        return callback.getOrThrow();
    }

    /** @see #getRemoteControl(int)  */
    public abstract void getRemoteControl(int id, SddCallback<RemoteControl> callback);

    /**
     * Deregister the provided remote control from the hub.
     */
    public List<RemoteControl> deleteRemoteControl(int id) throws SddException {
        // Returns the remaining remote controls as a list rather than the removed one.
        SddFutureCallback<List<RemoteControl>> callback = new SddFutureCallback<>();
        deleteRemoteControl(id, callback);
        return callback.getOrThrow();
    }

    /** @see #deleteRemoteControl(int)  */
    public abstract void deleteRemoteControl(int id, SddCallback<List<RemoteControl>> callback);

    /**
     * Update the user association with this remote control.
     */
    public RemoteControl setRemoteControlUser(int id, String userName) throws SddException {
        // Links a user name to the remote control with the given int id and returns the updated
        // RemoteControl.
        SddFutureCallback<RemoteControl> callback = new SddFutureCallback<>();
        setRemoteControlUser(id, userName, callback);
        return callback.getOrThrow();
    }

    /** @see #setRemoteControlUser(int, String)  */
    public abstract void setRemoteControlUser(int id, String userName, SddCallback<RemoteControl> callback);
    // endregion

    // region Notification

    /**
     * Get the currently logged in user's notification history calculated.
     */
    public List<NotificationLog> getMyNotificationHistory() throws SddException {
        // Takes no arguments; the history belongs to the current user as tracked by the subclass.
        SddFutureCallback<List<NotificationLog>> callback = new SddFutureCallback<>();
        getMyNotificationHistory(callback);
        return callback.getOrThrow();
    }

    /** @see #getMyNotificationHistory()  */
    public abstract void getMyNotificationHistory(SddCallback<List<NotificationLog>> callback);

    public NotificationsSupported getMyNotificationsSupported() throws SddException {
        // Returns a single NotificationsSupported object for the current user, not a list.
        SddFutureCallback<NotificationsSupported> callback = new SddFutureCallback<>();
        getMyNotificationsSupported(callback);
        return callback.getOrThrow();
    }

    /** @see #getMyNotificationsSupported()  */
    public abstract void getMyNotificationsSupported(SddCallback<NotificationsSupported> callback);

    /**
     * Get the authenticated users notification preference calculated.
     */
    public List<NotificationPreference> getMyNotificationPreferences() throws SddException {
        // Returns the full list of the current user's preferences; getMyNotificationPreference
        // below fetches one by sensor id.
        SddFutureCallback<List<NotificationPreference>> callback = new SddFutureCallback<>();
        getMyNotificationPreferences(callback);
        return callback.getOrThrow();
    }

    /** @see #getMyNotificationPreferences()  */
    public abstract void getMyNotificationPreferences(SddCallback<List<NotificationPreference>> callback);

    /**
     * Create a new notification preference.
     */
    public NotificationPreference createNotificationPreference(int sensorId, String mediaId, Duration timeRemainingOpenSecs,
                                                               LocalTime timeStart, LocalTime timeEnd, List<Boolean> weekdayEnabled) throws SddException {
        // The fullest of three create overloads. Each overload calls the abstract method with
        // exactly its own parameters instead of delegating to this one, so defaults for the
        // missing values are chosen by the implementation.
        SddFutureCallback<NotificationPreference> callback = new SddFutureCallback<>();
        createNotificationPreference(sensorId, mediaId, timeRemainingOpenSecs, timeStart, timeEnd, weekdayEnabled, callback);
        return callback.getOrThrow();
    }

    /** @see #createNotificationPreference(int, String, Duration, LocalTime, LocalTime, List)  */
    public abstract void createNotificationPreference(int sensorId, String mediaId, Duration timeRemainingOpenSecs,
                                                      LocalTime timeStart, LocalTime timeEnd, List<Boolean> weekdayEnabled, SddCallback<NotificationPreference> callback);

    /**
     * Create a new notification preference with the specified duration.
     */
    public NotificationPreference createNotificationPreference(int sensorId, String mediaId, Duration timeRemainingOpenSecs) throws SddException {
        // Passes only the Duration, so no start time, end time or weekday list reaches the
        // implementation.
        SddFutureCallback<NotificationPreference> callback = new SddFutureCallback<>();
        createNotificationPreference(sensorId, mediaId, timeRemainingOpenSecs, callback);
        return callback.getOrThrow();
    }

    /** @see #createNotificationPreference(int, String, Duration)  */
    public abstract void createNotificationPreference(int sensorId, String mediaId, Duration timeRemainingOpenSecs, SddCallback<NotificationPreference> callback);

    /**
     * Create a new notification preference.
     */
    public NotificationPreference createNotificationPreference(int sensorId, String mediaId) throws SddException {
        // The minimal overload: only the sensor id and media id are forwarded.
        SddFutureCallback<NotificationPreference> callback = new SddFutureCallback<>();
        createNotificationPreference(sensorId, mediaId, callback);
        return callback.getOrThrow();
    }

    /** @see #createNotificationPreference(int, String)  */
    public abstract void createNotificationPreference(int sensorId, String mediaId, SddCallback<NotificationPreference> callback);

    /**
     * Delete the authenticated user's notification preferences.
     */
    public Void deleteNotificationPreferencesAll() throws SddException {
        // Clears every preference for the current user in one call; the Void return is null on
        // success.
        SddFutureCallback<Void> callback = new SddFutureCallback<>();
        deleteNotificationPreferencesAll(callback);
        return callback.getOrThrow();
    }

    /** @see #deleteNotificationPreferencesAll()  */
    public abstract void deleteNotificationPreferencesAll(SddCallback<Void> callback);

    /**
     * Updates the authenticated user's notification preference for the given sensor.
     */
    public NotificationPreference setMyNotificationPreference(int sensorId, Duration durationRemaining, LocalTime timeStart,
                                                              LocalTime timeEnd, List<Boolean> weekdays) throws SddException {
        // Unlike the create overloads, this takes no mediaId. It updates by sensor id with the
        // Duration, times and weekday list.
        SddFutureCallback<NotificationPreference> callback = new SddFutureCallback<>();
        setMyNotificationPreference(sensorId, durationRemaining, timeStart, timeEnd, weekdays, callback);
        return callback.getOrThrow();
    }

    /** @see #setMyNotificationPreference(int, Duration, LocalTime, LocalTime, List)  */
    public abstract void setMyNotificationPreference(int sensorId, Duration durationRemaining, LocalTime timeStart,
                                                     LocalTime timeEnd, List<Boolean> weekdays, SddCallback<NotificationPreference> callback);

    /**
     * Gets the authenticated user's notification preference for the given sensor.
     */
    public NotificationPreference getMyNotificationPreference(int sensorId) throws SddException {
        // Looks up one preference by its int sensor id; the same id keys
        // deleteNotificationPreference.
        SddFutureCallback<NotificationPreference> callback = new SddFutureCallback<>();
        getMyNotificationPreference(sensorId, callback);
        return callback.getOrThrow();
    }

    /** @see #getMyNotificationPreference(int)  */
    public abstract void getMyNotificationPreference(int sensorId, SddCallback<NotificationPreference> callback);

    /**
     * Delete a notification preference for the authenticated user.
     */
    public Void deleteNotificationPreference(int sensorId) throws SddException {
        // The Void value carries no data.
        SddFutureCallback<Void> callback = new SddFutureCallback<>();
        deleteNotificationPreference(sensorId, callback);
        return callback.getOrThrow();
    }

    /** @see #deleteNotificationPreference(int)  */
    public abstract void deleteNotificationPreference(int sensorId, SddCallback<Void> callback);
    // endregion

    // region Integration Info

    /**
     * Get information related to an integration associated to the hub.
     */
    public IntegrationInfo getIntegrationInfo() throws SddException {
        // Returns one IntegrationInfo object; its changes may also arrive through
        // notifyIntegrationInfoChanged.
        SddFutureCallback<IntegrationInfo> callback = new SddFutureCallback<>();
        getIntegrationInfo(callback);
        return callback.getOrThrow();
    }

    /** @see #getIntegrationInfo()  */
    public abstract void getIntegrationInfo(SddCallback<IntegrationInfo> callback);

    /**
     * Set status of the Lan Api
     */
    public LanApiInfo setIntegrationLanApiEnabled(boolean enabled ) throws SddException {
        // Returns LanApiInfo, not IntegrationInfo, after the change.
        SddFutureCallback<LanApiInfo> callback = new SddFutureCallback<>();
        setIntegrationLanApiEnabled(enabled, callback);
        return callback.getOrThrow();
    }

    /** @see #setIntegrationLanApiEnabled(boolean)  */
    public abstract void setIntegrationLanApiEnabled(boolean enabled, SddCallback<LanApiInfo> callback);

    /**
     * Delete's the associated lan API information and return current lan API information.
     */
    public LanApiInfo deleteIntegrationLanApiAccount(String accountId) throws SddException {
        // The account id is passed on as given, and the result is the LanApiInfo from the callback
        // form.
        SddFutureCallback<LanApiInfo> callback = new SddFutureCallback<>();
        deleteIntegrationLanApiAccount(accountId, callback);
        return callback.getOrThrow();
    }

    /** @see #deleteIntegrationLanApiAccount(String)  */
    public abstract void deleteIntegrationLanApiAccount(String accountId, SddCallback<LanApiInfo> callback);

    /**
     * Enabled status of the Siri Shortcuts
     */
    public SiriAccount setIntegrationSiriShortcutsAccountEnabled(boolean enabled) throws SddException {
        // Returns a SiriAccount rather than IntegrationInfo, with the enabled flag forwarded as
        // given.
        SddFutureCallback<SiriAccount> callback = new SddFutureCallback<>();
        setIntegrationSiriShortcutsAccountEnabled(enabled, callback);
        return callback.getOrThrow();
    }

    /** @see #setIntegrationSiriShortcutsAccountEnabled(boolean)  */
    public abstract void setIntegrationSiriShortcutsAccountEnabled(boolean enabled, SddCallback<SiriAccount> callback);

    /**
     * Set status of HTTP Lan Api
     */
    public LanApiInfo setIntegrationLanApiHttpAllowed(boolean allowed) throws SddException {
        // A separate flag from setIntegrationLanApiEnabled; both return LanApiInfo, and each
        // changes only its own setting.
        SddFutureCallback<LanApiInfo> callback = new SddFutureCallback<>();
        setIntegrationLanApiHttpAllowed(allowed, callback);
        return callback.getOrThrow();
    }

    /** @see #setIntegrationLanApiHttpAllowed(boolean)  */
    public abstract void setIntegrationLanApiHttpAllowed(boolean allowed, SddCallback<LanApiInfo> callback);
    // endregion

    // region Integration Amazon Alexa

    /**
     * Create a new integration Account linking this hub and an associated Amazon Alexa account.
     */
    public IntegrationAccount createIntegrationAmazonAlexaAccount(String name, String shortPin) throws SddException {
        // Name first, pin second, both Strings; the created IntegrationAccount delivered to the
        // callback is returned.
        SddFutureCallback<IntegrationAccount> callback = new SddFutureCallback<>();
        createIntegrationAmazonAlexaAccount(name, shortPin, callback);
        return callback.getOrThrow();
    }

    /** @see #createIntegrationAmazonAlexaAccount(String, String)  */
    public abstract void createIntegrationAmazonAlexaAccount(String name, String shortPin, SddCallback<IntegrationAccount> callback);

    /**
     * Update the identifying name for the provided Amazon Alexa Account
     */
    public IntegrationAccount setIntegrationAmazonAlexaAccountName(String accountId, String name) throws SddException {
        // Identifies the account by accountId and sets its new name; both are Strings, so order
        // matters.
        SddFutureCallback<IntegrationAccount> callback = new SddFutureCallback<>();
        setIntegrationAmazonAlexaAccountName(accountId, name, callback);
        return callback.getOrThrow();
    }

    /** @see #setIntegrationAmazonAlexaAccountName(String, String)  */
    public abstract void setIntegrationAmazonAlexaAccountName(String accountId, String name, SddCallback<IntegrationAccount> callback);

    /**
     * Update the provided Amazon Alexa Account with a new shortPin
     */
    public IntegrationAccount setIntegrationAmazonAlexaAccountPin(String accountId, String shortPin) throws SddException {
        // Same shape as the name setter, with shortPin replacing the name.
        SddFutureCallback<IntegrationAccount> callback = new SddFutureCallback<>();
        setIntegrationAmazonAlexaAccountPin(accountId, shortPin, callback);
        return callback.getOrThrow();
    }

    /** @see #setIntegrationAmazonAlexaAccountPin(String, String)  */
    public abstract void setIntegrationAmazonAlexaAccountPin(String accountId, String shortPin, SddCallback<IntegrationAccount> callback);

    /**
     * Delete the provided Amazon Alexa Account and return the remaining integration accounts.
     */
    public List<IntegrationAccount> deleteIntegrationAmazonAlexaAccount(String accountId) throws SddException {
        // Returns the remaining integration accounts as a list; an empty list means none are left.
        SddFutureCallback<List<IntegrationAccount>> callback = new SddFutureCallback<>();
        deleteIntegrationAmazonAlexaAccount(accountId, callback);
        return callback.getOrThrow();
    }

    /** @see #deleteIntegrationAmazonAlexaAccount(String)  */
    public abstract void deleteIntegrationAmazonAlexaAccount(String accountId, SddCallback<List<IntegrationAccount>> callback);
    // endregion

    // region Integration Google Home

    /**
     * Create a new integration Account linking this hub and an associated Google Home account.
     */
    public IntegrationAccount createIntegrationGoogleHomeAccount(String name, String pin) throws SddException {
        // The Google Home version takes a parameter named pin rather than shortPin, but is
        // otherwise shaped like the Alexa create method.
        SddFutureCallback<IntegrationAccount> callback = new SddFutureCallback<>();
        createIntegrationGoogleHomeAccount(name, pin, callback);
        return callback.getOrThrow();
    }

    /** @see #createIntegrationGoogleHomeAccount(String, String)  */
    public abstract void createIntegrationGoogleHomeAccount(String name, String pin, SddCallback<IntegrationAccount> callback);

    /**
     * Update the identifying name for the provided Google Home Account
     */
    public IntegrationAccount setIntegrationGoogleHomeAccountName(String accountId, String name) throws SddException {
        // accountId first, new name second; the updated IntegrationAccount is returned.
        SddFutureCallback<IntegrationAccount> callback = new SddFutureCallback<>();
        setIntegrationGoogleHomeAccountName(accountId, name, callback);
        return callback.getOrThrow();
    }

    /** @see #setIntegrationGoogleHomeAccountName(String, String)  */
    public abstract void setIntegrationGoogleHomeAccountName(String accountId, String name, SddCallback<IntegrationAccount> callback);

    /**
     * Update the provided Google Account with new pin
     */
    public IntegrationAccount setIntegrationGoogleHomeAccountPin(String accountId, String pin) throws SddException {
        // Replaces the pin for the given account and returns the updated IntegrationAccount.
        SddFutureCallback<IntegrationAccount> callback = new SddFutureCallback<>();
        setIntegrationGoogleHomeAccountPin(accountId, pin, callback);
        return callback.getOrThrow();
    }

    /** @see #setIntegrationGoogleHomeAccountPin(String, String)  */
    public abstract void setIntegrationGoogleHomeAccountPin(String accountId, String pin, SddCallback<IntegrationAccount> callback);

    /**
     * Update the provided Google Account with requirePin
     */
    public IntegrationAccount setIntegrationGoogleHomeAccountPinRequired(String accountId, boolean pinRequired) throws SddException {
        // A boolean toggle with no Alexa counterpart in this class: it controls the pin-required
        // setting for the given account.
        SddFutureCallback<IntegrationAccount> callback = new SddFutureCallback<>();
        setIntegrationGoogleHomeAccountPinRequired(accountId, pinRequired, callback);
        return callback.getOrThrow();
    }

    /** @see #setIntegrationGoogleHomeAccountPinRequired(String, boolean)  */
    public abstract void setIntegrationGoogleHomeAccountPinRequired(String accountId, boolean pinRequired, SddCallback<IntegrationAccount> callback);

    /**
     * Delete the provided Google Account and return the remaining integration accounts.
     */
    public List<IntegrationAccount> deleteIntegrationGoogleHomeAccount(String accountId) throws SddException {
        // Returns the remaining integration accounts, matching the Alexa delete method.
        SddFutureCallback<List<IntegrationAccount>> callback = new SddFutureCallback<>();
        deleteIntegrationGoogleHomeAccount(accountId, callback);
        return callback.getOrThrow();
    }

    /** @see #deleteIntegrationGoogleHomeAccount(String)  */
    public abstract void deleteIntegrationGoogleHomeAccount(String accountId, SddCallback<List<IntegrationAccount>> callback);
    // endregion

    // region Inner Classes

    private class ListenerWrapper {
        /**
         * Used only by the connection state dispatch log; no other dispatch method logs.
         */
        private static final String TAG = "ListenerWrapper";

        /**
         * Set once by the constructor and never reassigned in this class. Each setListener call
         * therefore makes a new wrapper rather than changing this field.
         */
        private HubConnectionListener listener;

        /**
         * Private and non-static, so only the enclosing HubConnection creates wrappers and each
         * wrapper belongs to one connection instance.
         */
        private ListenerWrapper(HubConnectionListener listener) {
            this.listener = listener;
        }

        /**
         * The only dispatch that logs before handing work to SddExecutor; the log line shows the
         * new state even if the listener callback runs later.
         */
        private void dispatchConnectionStateChanged(HubConnectionState newValue) {
            Logger.d(TAG, "onConnectionStateChanged: " + newValue);

            // The lambda reads this wrapper's listener, so a task already handed to SddExecutor
            // goes to the listener that was current when it was queued, even if setListener runs
            // before the task executes.
            SddExecutor.execute(() -> listener.onConnectionStateChanged(newValue));
        }

        private void dispatchHubInfoChanged(HubInfo newValue) {
            // Passes the HubInfo reference straight into the lambda; nothing here copies it.
            SddExecutor.execute(() -> listener.onHubInfoChanged(newValue));
        }

        private void dispatchIntegrationInfoChanged(IntegrationInfo newValue) {
            // Forwards the IntegrationInfo through SddExecutor like the other dispatches, without
            // logging.
            SddExecutor.execute(() -> listener.onIntegrationInfoChanged(newValue));
        }

        private void dispatchCurrentUserChanged(User newValue) {
            // Forwards the User reference to onCurrentUserChanged via the executor.
            SddExecutor.execute(() -> listener.onCurrentUserChanged(newValue));
        }

        private void dispatchDevicesChanged(List<Device> newValues) {
            // The list reference is captured as is, so the listener sees whatever that list holds
            // when its callback runs; nothing in this method copies it.
            SddExecutor.execute(() -> listener.onDevicesChanged(newValues));
        }

        private void dispatchUsersChanged(List<User> newValues) {
            // Same pattern as the device list: the user list reference goes to onUsersChanged
            // through SddExecutor.
            SddExecutor.execute(() -> listener.onUsersChanged(newValues));
        }

        private void dispatchRemoteControlsChanged(List<RemoteControl> newValues) {
            // Forwards the remote control list to onRemoteControlsChanged through the executor.
            SddExecutor.execute(() -> listener.onRemoteControlsChanged(newValues));
        }
    }
    // endregion

    // region ListenerWrapper Caller Methods

    protected void notifyConnectionStateChanged(HubConnectionState newValue) {
        // Without a listener set, the event is dropped silently; it is neither queued nor replayed
        // when a listener is set later.
        if (listenerWrapper != null) {
            listenerWrapper.dispatchConnectionStateChanged(newValue);
        }
    }

    /**
     * Like every notify method, a no-op until setListener has been called.
     */
    protected void notifyHubInfoChanged(HubInfo newValue) {
        if (listenerWrapper != null) {
            listenerWrapper.dispatchHubInfoChanged(newValue);
        }
    }

    /**
     * Dropped when no wrapper exists, so integration changes before setListener are lost.
     */
    protected void notifyIntegrationInfoChanged(IntegrationInfo newValue) {
        if (listenerWrapper != null) {
            listenerWrapper.dispatchIntegrationInfoChanged(newValue);
        }
    }

    /**
     * Forwards to the wrapper only if one exists; otherwise the current user change is not
     * delivered.
     */
    protected void notifyCurrentUserChanged(User newValue) {
        if (listenerWrapper != null) {
            listenerWrapper.dispatchCurrentUserChanged(newValue);
        }
    }

    /**
     * The list passed by the subclass is handed on as the same reference, so subclasses should not
     * mutate it after this call.
     */
    protected void notifyDevicesChanged(List<Device> newValues) {
        if (listenerWrapper != null) {
            listenerWrapper.dispatchDevicesChanged(newValues);
        }
    }

    /**
     * Same null guard as the others; user list changes before setListener are not delivered.
     */
    protected void notifyUsersChanged(List<User> newValues) {
        if (listenerWrapper != null) {
            listenerWrapper.dispatchUsersChanged(newValues);
        }
    }

    /**
     * Last of the notify methods; each one pairs with exactly one dispatch method in
     * ListenerWrapper and one listener callback.
     */
    protected void notifyRemoteControlsChanged(List<RemoteControl> newValues) {
        if (listenerWrapper != null) {
            listenerWrapper.dispatchRemoteControlsChanged(newValues);
        }
    }
    // endregion
}
