/*
 * Serves the whole HubConnection API from one in-memory DemoHub. Each operation wraps its work in
 * a request, either a named request class built on the hub or a DemoHubRequest holding the hub, an
 * error code and a lambda, and hands it to runRequest, which refuses with error 30 while not
 * connected, or to startRequest, which connect and disconnect use to run in any state. Results and
 * errors reach the caller's SddCallback through a new CallbackAdapter per request. The constructor
 * makes this object the hub's listener and the listener of its own DemoHubConnectionState, and the
 * on...Changed methods forward those events to the notify methods of HubConnection. Login and
 * connect poll that state until it reports the change they asked for.
 */
package com.cyrifen.client.sdk.demo;

import com.cyrifen.client.sdk.AuthenticationState;
import com.cyrifen.client.sdk.CallbackAdapter;
import com.cyrifen.client.sdk.HubConnection;
import com.cyrifen.client.sdk.HubConnectionState;
import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddCallback;
import com.cyrifen.client.sdk.SddCancellable;
import com.cyrifen.client.sdk.SddException;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.demo.device.DemoOpenerDevice;
import com.cyrifen.client.sdk.demo.device.DemoRemote;
import com.cyrifen.client.sdk.demo.phone.DemoUser;
import com.cyrifen.client.sdk.demo2.ResetMyUserPasswordRecoveryRequest;
import com.cyrifen.client.sdk.demo2.SetMyUserPasswordRecoveryRequest;
import com.cyrifen.client.sdk.hub.GetHubInfoRequest;
import com.cyrifen.client.sdk.hub.SetHubInfoNameRequest;
import com.cyrifen.client.sdk.hub.GetHubWifiDiagnosticsRequest;
import com.cyrifen.client.sdk.hub.SetHubInfoTimeZoneRequest;
import com.cyrifen.client.sdk.integration.IntegrationManager;
import com.cyrifen.client.sdk.integration2.SetAmazonAlexaAccountNameRequest;
import com.cyrifen.client.sdk.integration2.CreateAmazonAlexaAccountRequest;
import com.cyrifen.client.sdk.integration2.DeleteAmazonAlexaAccountRequest;
import com.cyrifen.client.sdk.integration2.SetAmazonAlexaAccountPinRequest;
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
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.request.DemoHubRequest;
import com.cyrifen.client.sdk.request.command.SetDeviceCycleTestProgressNotificationRequest;
import com.cyrifen.client.sdk.request.command.SetDeviceCycleTestWaitTimeRequest;
import com.cyrifen.client.sdk.request.command.SetDeviceCycleTestActiveRequest;
import com.cyrifen.client.sdk.request.command.GetDeviceCycleTestRequest;
import com.cyrifen.client.sdk.request.command.ResetDeviceCycleTestRequest;
import com.cyrifen.client.sdk.request.command.SetDevicePairedCamerasRequest;
import com.cyrifen.client.sdk.request.command.DeviceDeregisterRequest;
import com.cyrifen.client.sdk.request.command.StartCameraFormatSDCardRequest;
import com.cyrifen.client.sdk.request.command.StartCameraRebootRequest;
import com.cyrifen.client.sdk.request.command.SetDeviceNameRequest;
import com.cyrifen.client.sdk.request.command.DeviceRefreshRequest;
import com.cyrifen.client.sdk.request.command.DeviceRegisterRequest;
import com.cyrifen.client.sdk.request.command.SetCameraAudioDetectionSettingsRequest;
import com.cyrifen.client.sdk.request.command.SetCameraMotionDetectionSettingsRequest;
import com.cyrifen.client.sdk.request.command.SetCameraChimeTypeRequest;
import com.cyrifen.client.sdk.request.command.SetCameraSDRecordingSettingsRequest;
import com.cyrifen.client.sdk.request.command.GetDeviceLogsRequest;
import com.cyrifen.client.sdk.request.command.GetDeviceRequest;
import com.cyrifen.client.sdk.request.command.GetDevicesRequest;
import com.cyrifen.client.sdk.request.command.SetDeviceAdvancedAccessRequest;
import com.cyrifen.client.sdk.request.command.SetDevicePartOpenPositionRequest;
import com.cyrifen.client.sdk.request.command.SendDeviceCommandRequest;
import com.cyrifen.client.sdk.request.command.SetDeviceAdvancedParameterRequest;
import com.cyrifen.client.sdk.request.command.SetDevicePartOpenAliasRequest;
import com.cyrifen.client.sdk.task.integration.CreateGoogleHomeAccount;
import com.cyrifen.client.sdk.task.integration.SetGoogleHomeAccountPin;
import com.cyrifen.client.sdk.task.integration.DeleteGoogleHomeAccount;
import com.cyrifen.client.sdk.task.integration.SetGoogleHomeAccountPinRequired;
import com.cyrifen.client.sdk.task.integration.SetGoogleHomeAccountName;
import com.cyrifen.client.sdk.task.lan.DeleteLanApiAccount;
import com.cyrifen.client.sdk.task.user.SetUserName;
import com.cyrifen.client.sdk.task.user.GetCurrentPhone;
import com.cyrifen.client.sdk.task.user.SetMyPhonePushConfiguration;
import com.cyrifen.client.sdk.task.user.CreateUserPhone;
import com.cyrifen.client.sdk.task.user.GetPhoneDetails;
import com.cyrifen.client.sdk.task.user.CreateAdminUser;
import com.cyrifen.client.sdk.task.user.DeleteUserPhone;
import com.cyrifen.client.sdk.task.user.SendPhoneInviteEmail;
import com.cyrifen.client.sdk.task.user.GetPhoneInviteText;
import com.cyrifen.client.sdk.task.user.SetPhoneEnabled;
import com.cyrifen.client.sdk.task.user.SetUserEmail;
import com.cyrifen.client.sdk.task.user.SetUserEnabled;
import com.cyrifen.client.sdk.task.user.UpdateDevicePermissions;
import com.cyrifen.client.sdk.task.user.SetUserPhoneName;
import com.cyrifen.client.sdk.task.user.SetMyUserPassword;
import com.cyrifen.client.sdk.task.user.CreateUser;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The HubConnection of one demo hub. Every operation runs as a request on the DemoHub, and the
 * hub's changes reach the HubConnection listener.
 */
public class DemoHubConnection extends HubConnection implements DemoHub.Listener, DemoHubConnectionState.StateListener {

    /**
     * Tag of the single log line startRequest writes when execute() throws.
     */
    private static final String LOG_TAG = "DemoHubConnection";

    /**
     * The one hub every request of this connection is built on; the same hub also sends the change
     * events forwarded below.
     */
    private final DemoHub hub;
    /**
     * Created by and for this connection; runRequest gates on its isConnected, and login and
     * connect poll it until their change shows.
     */
    private final DemoHubConnectionState connectionState;

    /**
     * Starts connected and logged in, as DemoHubConnectionState does.
     */
    DemoHubConnection(DemoHub hub) {
        // From here on every hub change reaches the on...Changed methods below, which pass it on
        // to HubConnection listeners.
        hub.setListener(this);
        this.hub = hub;
        // Passing this makes onStateChanged receive the state's changes, so connection listeners
        // hear of every connect, disconnect and authentication change.
        this.connectionState = new DemoHubConnectionState(this);
    }

    /**
     * Like DemoHotspotConnection.runRequest, the request is rejected with error 30 unless the
     * connection is connected, and an exception from execute() becomes error 1.
     */
    private void runRequest(BaseRequest request, SddCallback callback) {
        // Only the connected flag is checked, not authentication, so a connected connection that
        // has logged out still runs every request.
        if (!connectionState.isConnected()) {
            // The listener is attached even though execute() is never called, so the request holds
            // the same adapter as on a normal run.
            CallbackAdapter adapter = new CallbackAdapter(callback);
            request.setListener(adapter);
            // The error is reported on the caller's thread before runRequest returns, so a caller
            // sees it before its own call returns.
            adapter.onError(30);
            return;
        }
        // Past the check, the request runs exactly as connect and disconnect run theirs.
        startRequest(request, callback);
    }

    /**
     * Runs the request whatever the connection state.
     */
    private void startRequest(BaseRequest request, SddCallback callback) {
        // A fresh adapter per request wraps the caller's SddCallback in the listener type
        // setListener takes; adapters are never shared between requests.
        CallbackAdapter adapter = new CallbackAdapter(callback);
        request.setListener(adapter);
        try {
            // Only exceptions thrown out of execute() itself are caught; the catch is for
            // Exception, so an Error still reaches the caller.
            request.execute();
        } catch (Exception ex) {
            Logger.d(LOG_TAG, "Unhandled request.start() error: " + ex.toString());
            // The caller gets only the bare code 1; the exception's text reaches the log line
            // above and nowhere else.
            adapter.onError(1);
        }
    }

    // region DemoHub and state listeners

    @Override
    public void onStateChanged(DemoHubConnectionState state) {
        // Reads the state's current HubConnectionState at callback time and passes it on, so
        // listeners never see a stale value from an earlier change.
        notifyConnectionStateChanged(state.getState());
    }

    @Override
    public void onHubChanged(HubInfo hubInfo) {
        // Passed on as the hub sent it; no field of this connection is updated along the way.
        notifyHubInfoChanged(hubInfo);
    }

    @Override
    public void onIntegrationChanged(IntegrationInfo integration) {
        // Passed on as the hub sent it, like the other hub events.
        notifyIntegrationInfoChanged(integration);
    }

    @Override
    public void onDevicesChanged(List<Device> devices) {
        // The whole device list is passed on, not just the device that changed.
        notifyDevicesChanged(devices);
    }

    @Override
    public void onUserChanged(User myUser) {
        // The hub's current user goes to notifyCurrentUserChanged, kept apart from the full user
        // list below.
        notifyCurrentUserChanged(myUser);
    }

    @Override
    public void onUsersChanged(List<User> users) {
        // The whole user list is passed on as the hub sent it.
        notifyUsersChanged(users);
    }

    @Override
    public void onRemotesChanged(List<RemoteControl> remotes) {
        // The whole remote list is passed on as the hub sent it.
        notifyRemoteControlsChanged(remotes);
    }
    // endregion

    // region Connection

    @Override
    public HubConnectionState getConnectionState() {
        // Read live from the state object, so the answer may differ from the state a request
        // started under a moment earlier.
        return connectionState.getState();
    }

    @Override
    public String getHubId() {
        // The id comes from the hub and needs no connected state, unlike almost every other
        // operation here.
        return hub.getHubId();
    }

    /**
     * A password shorter than two characters fails with 6015. Otherwise it succeeds once the state
     * has become authenticated, about two seconds later.
     */
    @Override
    public void login(String password, boolean enableNotifications, SddCallback<HubConnection> callback) {
        // Login goes through runRequest, so a disconnected connection answers 30 before the
        // password is looked at.
        runRequest(new DemoHubRequest<HubConnection>(hub, 6015, h -> {
            // authenticate only starts the change; the loop below is what makes this request wait
            // for it.
            connectionState.authenticate(password);
            // The wait has no time limit: it ends only when the state reports authenticated or the
            // sleep throws; at 100 ms a step, the two-second change takes about 20 checks.
            while (!connectionState.isAuthenticated()) {
                Thread.sleep(100);
            }
            // Answers with this connection, so the callback receives the same HubConnection it
            // logged in on.
            return this;
        }), callback);
    }

    @Override
    public void logout(SddCallback<HubConnection> callback) {
        // Logout also goes through runRequest, so it needs a connected state to run at all.
        runRequest(new DemoHubRequest<HubConnection>(hub, 1, h -> {
            // Only the authentication state changes here, at once and with no wait; the connection
            // stays connected.
            connectionState.setAuthenticationState(AuthenticationState.NOT_AUTHENTICATED);
            return this;
        }), callback);
    }

    /**
     * Runs in any state, and succeeds once the state has become connected, about two seconds
     * later.
     */
    @Override
    public void connect(SddCallback<HubConnection> callback) {
        // startRequest, not runRequest, because connecting must work while disconnected, where
        // runRequest would answer 30 at once.
        startRequest(new DemoHubRequest<HubConnection>(hub, 1, h -> {
            connectionState.connect();
            // Same unbounded 100 ms polling as login, now on isConnected; a two-second connect
            // takes about 20 checks before success.
            while (!connectionState.isConnected()) {
                Thread.sleep(100);
            }
            return this;
        }), callback);
    }

    /**
     * Runs in any state, and also logs out.
     */
    @Override
    public void disconnect(SddCallback<HubConnection> callback) {
        // Also skips the connected check, so disconnecting an already disconnected connection
        // still runs the request.
        startRequest(new DemoHubRequest<HubConnection>(hub, 1, h -> {
            connectionState.disconnect();
            return this;
        }), callback);
    }
    // endregion

    // region Hub

    @Override
    public void getHubInfo(SddCallback<HubInfo> callback) {
        // Reading and changing hub info run through request classes built on the same hub, passed
        // through runRequest like everything else.
        runRequest(new GetHubInfoRequest(hub), callback);
    }

    @Override
    public void setHubInfoName(String name, SddCallback<HubInfo> callback) {
        runRequest(new SetHubInfoNameRequest(hub, name), callback);
    }

    @Override
    public void setHubInfoTimeZone(TimeZone timeZone, SddCallback<HubInfo> callback) {
        runRequest(new SetHubInfoTimeZoneRequest(hub, timeZone), callback);
    }

    /**
     * A demo hub has no update: null, as the network code reads "nothing to update".
     */
    @Override
    public void getHubUpdateAvailable(SddCallback<String> callback) {
        // The lambda ignores the hub it is given and answers null every time.
        runRequest(new DemoHubRequest<String>(hub, 1, h -> null), callback);
    }

    /**
     * Fails with 67, as for any hub not on legacy firmware.
     */
    @Override
    public void startHubUpdateLegacy(String version, SddCallback<String> callback) {
        // The version argument is never read, since the body throws before anything else happens.
        runRequest(new DemoHubRequest<String>(hub, 1, h -> {
            throw new SddException(67);
        }), callback);
    }

    /**
     * Succeeds with null, as a hub with nothing to update does.
     */
    @Override
    public void startHubUpdate(SddCallback<String> callback) {
        // Like getHubUpdateAvailable, the body never touches the hub.
        runRequest(new DemoHubRequest<String>(hub, 1, h -> null), callback);
    }

    @Override
    public void startHubFactoryReset(SddCallback<Void> callback) {
        // Resets the hub object every request of this connection shares; connectionState is not
        // touched.
        runRequest(new DemoHubRequest<Void>(hub, 1, h -> {
            h.factoryReset();
            return null;
        }), callback);
    }

    /**
     * The hub's Wi-Fi network, which a new camera joins.
     */
    @Override
    public void getCameraSetupWifiInfo(SddCallback<String> callback) {
        // currentNetwork is read from the HubInfo the hub hands out when the request runs.
        runRequest(new DemoHubRequest<>(hub, 1, h -> h.getHubInfo().currentNetwork), callback);
    }

    @Override
    public void getHubWifiDiagnostics(SddCallback<List<WifiDiagnostic>> callback) {
        // Diagnostics come from a request class, not from a lambda here.
        runRequest(new GetHubWifiDiagnosticsRequest(hub), callback);
    }

    @Override
    public void setHubTestBehaviour(int behaviourSetting, boolean factoryResetOnUpdate, boolean deviceUpgradeOnUpdate, SddCallback<Void> callback) {
        runRequest(new DemoHubRequest<Void>(hub, 1, h -> {
            // All three test settings are passed to the hub in one call, so they change together.
            h.setTestBehaviour(behaviourSetting, factoryResetOnUpdate, deviceUpgradeOnUpdate);
            return null;
        }), callback);
    }
    // endregion

    // region User

    @Override
    public void getUsers(SddCallback<List<User>> callback) {
        // The method reference DemoHub::getUsers is the whole body; its list goes back as the hub
        // returns it.
        runRequest(new DemoHubRequest<>(hub, 1, DemoHub::getUsers), callback);
    }

    @Override
    public void createAdminUser(String name, SddCallback<User> callback) {
        // Admin and plain user creation each use their own task class; createUser also passes both
        // kinds of permissions.
        runRequest(new CreateAdminUser(hub, name), callback);
    }

    @Override
    public void createUser(String userName, UserTimePermissions timeAccess, Map<String, UserDevicePermissions> devicePermissions, SddCallback<User> callback) {
        runRequest(new CreateUser(hub, userName, timeAccess, devicePermissions), callback);
    }

    @Override
    public void getUser(String userName, SddCallback<User> callback) {
        // The caller gets what toUser() returns, not the DemoUser the hub keeps.
        runRequest(new DemoHubRequest<>(hub, 18, h -> h.getUser(userName).toUser()), callback);
    }

    @Override
    public void deleteUser(String userName, SddCallback<List<User>> callback) {
        // Answers with whatever list the hub's deleteUser returns.
        runRequest(new DemoHubRequest<>(hub, 18, h -> h.deleteUser(userName)), callback);
    }

    @Override
    public void setUserName(String userName, String name, SddCallback<User> callback) {
        runRequest(new SetUserName(hub, userName, name), callback);
    }

    @Override
    public void setUserEmail(String userName, String email, SddCallback<User> callback) {
        runRequest(new SetUserEmail(hub, userName, email), callback);
    }

    @Override
    public void setUserEnabled(String userName, boolean enabled, SddCallback<User> callback) {
        runRequest(new SetUserEnabled(hub, userName, enabled), callback);
    }

    @Override
    public void setUserAdmin(String userName, boolean admin, SddCallback<User> callback) {
        // Same pattern as setUserTimePermissions below: look up the DemoUser, change it, then
        // answer with toUser().
        runRequest(new DemoHubRequest<>(hub, 18, h -> {
            DemoUser user = h.getUser(userName);
            user.setAdmin(admin);
            // toUser() runs after setAdmin, so the returned User shows the new admin value.
            return user.toUser();
        }), callback);
    }

    /**
     * The user comes back with the new password, made up by the hub, as its temporary password.
     */
    @Override
    public void resetUserPassword(String userName, SddCallback<User> callback) {
        runRequest(new DemoHubRequest<>(hub, 18, h -> {
            DemoUser user = h.getUser(userName);
            // A new random 8-character alphanumeric password for each reset.
            String password = SdkUtils.randomAlphanumeric(8);
            user.resetPassword(password);
            User reset = user.toUser();
            // Set on the returned User after toUser(), so the caller learns the new password from
            // this result alone.
            reset.temporaryPassword = password;
            return reset;
        }), callback);
    }

    @Override
    public void setUserTimePermissions(String userName, UserTimePermissions permissions, SddCallback<User> callback) {
        // The time permissions are set on the hub's DemoUser before toUser() is read, so the
        // result carries them.
        runRequest(new DemoHubRequest<>(hub, 18, h -> {
            DemoUser user = h.getUser(userName);
            user.setTimePermissions(permissions);
            return user.toUser();
        }), callback);
    }

    @Override
    public void setUserDevicePermissions(String userName, Map<String, UserDevicePermissions> permissions, SddCallback<User> callback) {
        // Device permissions, unlike time permissions, go through a task class.
        runRequest(new UpdateDevicePermissions(hub, userName, permissions), callback);
    }

    @Override
    public void getMyUser(SddCallback<User> callback) {
        // Answers with toUser() of the hub's current user; the lookup is made once per call.
        runRequest(new DemoHubRequest<>(hub, 18, h -> h.getMyUser().toUser()), callback);
    }

    @Override
    public void startMyUserAccess(SddCallback<User> callback) {
        // The body is the same as getMyUser's: access is started by answering with the current
        // user, and nothing on the hub changes.
        runRequest(new DemoHubRequest<>(hub, 18, h -> h.getMyUser().toUser()), callback);
    }

    /**
     * The hub records a test notification, which the notification history then lists, and
     * answers its text.
     */
    @Override
    public void startNotificationTest(SddCallback<String> callback) {
        runRequest(new DemoHubRequest<>(hub, 1, DemoHub::sendTestNotification), callback);
    }

    @Override
    public void setMyUserPassword(String oldPassword, String newPassword, SddCallback<User> callback) {
        // Checking the old password and storing the new one are both left to the task class.
        runRequest(new SetMyUserPassword(hub, oldPassword, newPassword), callback);
    }

    /**
     * Fails with 18 without a current user and 6100 when its password recovery is not set up.
     */
    @Override
    public void getMyUserForgotPasswordRecoveryQuestion(SddCallback<String> callback) {
        runRequest(new DemoHubRequest<>(hub, 18, h -> {
            DemoUser user = h.getMyUser();
            // Recovery being enabled is checked before the question is read, so a user without
            // recovery never reaches getRecoveryQuestion.
            if (!user.isRecoveryEnabled()) {
                throw new SddException(6100);
            }
            return user.getRecoveryQuestion();
        }), callback);
    }

    /**
     * Fails as getMyUserForgotPasswordRecoveryQuestion does, and with 6102 for a wrong answer.
     */
    @Override
    public void startMyUserForgotPasswordRecovery(String answer, SddCallback<Void> callback) {
        runRequest(new DemoHubRequest<Void>(hub, 18, h -> {
            DemoUser user = h.getMyUser();
            if (!user.isRecoveryEnabled()) {
                throw new SddException(6100);
            }
            // Checked only after the 6100 test, so a wrong answer on a user without recovery
            // answers 6100, not 6102.
            if (!user.hasRecoveryAnswer(answer)) {
                throw new SddException(6102);
            }
            // On a right answer nothing else in this body changes; success carries no value.
            return null;
        }), callback);
    }

    /**
     * The three values are the recovery email, question and answer, in this order.
     */
    @Override
    public void setMyUserPasswordRecovery(String email, String question, String answer, SddCallback<User> callback) {
        // The request class comes from the demo2 package, not from the api.user request of the
        // same name, and takes the hub first.
        runRequest(new SetMyUserPasswordRecoveryRequest(hub, email, question, answer), callback);
    }

    @Override
    public void resetMyUserPasswordRecovery(SddCallback<User> callback) {
        // Also a demo2 request class, built on the hub alone.
        runRequest(new ResetMyUserPasswordRecoveryRequest(hub), callback);
    }
    // endregion

    // region Log

    @Override
    public void getDeviceLogs(String userName, SddCallback<List<LogEntry>> callback) {
        // userName is handed to the log request unchanged.
        runRequest(new GetDeviceLogsRequest(hub, userName), callback);
    }
    // endregion

    // region Device

    @Override
    public void getDevices(SddCallback<List<Device>> callback) {
        // The device list comes from a request class built on the hub alone.
        runRequest(new GetDevicesRequest(hub), callback);
    }

    /**
     * Fails with 20 when an id is not a device of the hub.
     */
    @Override
    public void setMyDeviceOrder(List<String> deviceIds, SddCallback<List<String>> callback) {
        // Answers with the list the hub's setDeviceOrder returns.
        runRequest(new DemoHubRequest<>(hub, 20, h -> h.setDeviceOrder(deviceIds)), callback);
    }

    @Override
    public void getDevice(String deviceId, SddCallback<Device> callback) {
        // Reads one device through the command package's request class, not the legacy hub request
        // of the same name.
        runRequest(new GetDeviceRequest(hub, deviceId), callback);
    }

    @Override
    public void setDeviceName(String deviceId, String name, SddCallback<Device> callback) {
        // Also the command package's request class, built on the hub, not the legacy one that
        // posts to an edit endpoint.
        runRequest(new SetDeviceNameRequest(hub, deviceId, name), callback);
    }

    /**
     * runRequest may already have reported error 30 before the cancellable is returned.
     */
    @Override
    public SddCancellable startDeviceDeregister(String deviceId, SddCallback<Void> callback) {
        // Kept in a local so the same object both runs and supplies the cancellable.
        BaseRequest<Void> request = new DeviceDeregisterRequest(hub, deviceId);
        runRequest(request, callback);
        // Built after runRequest returns, so a cancellable is handed out even for a request whose
        // execute() threw and was reported as error 1.
        return request.createCancellable();
    }

    @Override
    public void startDeviceForceDeregister(String deviceId, SddCallback<Void> callback) {
        // Same request class as startDeviceDeregister, but no cancellable is handed out, so this
        // form cannot be cancelled through this API.
        runRequest(new DeviceDeregisterRequest(hub, deviceId), callback);
    }

    @Override
    public void startDeviceRegister(String pinCode, SddCallback<OpenerDevice> callback) {
        // The pin code goes to the register request, which answers with an OpenerDevice.
        runRequest(new DeviceRegisterRequest(hub, pinCode), callback);
    }

    @Override
    public void startDeviceRefresh(String deviceId, SddCallback<Device> callback) {
        // Refresh answers with the device as the request class builds it.
        runRequest(new DeviceRefreshRequest(hub, deviceId), callback);
    }

    /**
     * The demo devices take no command options, so cmdopt is not used.
     */
    @Override
    public void sendDeviceCommand(String deviceId, int behaviour, String cmdopt, SddCallback<Device> callback) {
        runRequest(new SendDeviceCommandRequest(hub, deviceId, behaviour), callback);
    }

    @Override
    public void setDevicePartOpenAlias(String deviceId, int min, int max, SddCallback<OpenerDevice> callback) {
        // min and max are passed on unchanged in this order.
        runRequest(new SetDevicePartOpenAliasRequest(hub, deviceId, min, max), callback);
    }

    @Override
    public void setDevicePartOpenPosition(String deviceId, int partOpenPosition, SddCallback<OpenerDevice> callback) {
        // The position is passed on unchanged.
        runRequest(new SetDevicePartOpenPositionRequest(hub, deviceId, partOpenPosition), callback);
    }

    @Override
    public void setDeviceAdvancedAccess(String deviceId, DeviceAdvancedAccess access, SddCallback<OpenerDevice> callback) {
        // The access settings object is passed on unchanged.
        runRequest(new SetDeviceAdvancedAccessRequest(hub, deviceId, access), callback);
    }

    /**
     * Fails with 20 for an unknown id and 1401 when the device is not a gate device.
     */
    @Override
    public void setMyDeviceStyle(String deviceId, String style, SddCallback<OpenerDevice> callback) {
        runRequest(new DemoHubRequest<>(hub, 20, h -> {
            DemoOpenerDevice opener;
            try {
                // getGateDevice signals a device that is not a gate device with its own exception,
                // turned here into 1401; an unknown id does not take this catch.
                opener = h.getGateDevice(deviceId);
            } catch (DemoHub.NotGateDeviceException e) {
                throw new SddException(1401);
            }
            // The style is set on the hub's opener before buildOpenerDevice runs, so the result
            // shows the new style.
            opener.setStyle(style);
            return opener.buildOpenerDevice();
        }), callback);
    }

    @Override
    public void setDeviceAdvancedParameter(String deviceId, DeviceAdvancedParameter deviceAdvancedParameter, SddCallback<DeviceAdvancedParameter> callback) {
        // The parameter object goes to the request unchanged, and the result has the same type.
        runRequest(new SetDeviceAdvancedParameterRequest(hub, deviceId, deviceAdvancedParameter), callback);
    }

    @Override
    public void setDevicePairedCameras(String pairedCameras, List<String> cameras, SddCallback<OpenerDevice> callback) {
        // pairedCameras and the camera list are passed on in this order.
        runRequest(new SetDevicePairedCamerasRequest(hub, pairedCameras, cameras), callback);
    }

    @Override
    public void resetDeviceCycleTest(String cycleTest, SddCallback<CycleTest> callback) {
        // The cycle test operations below each build their own request class on the same hub and
        // the same cycleTest string.
        runRequest(new ResetDeviceCycleTestRequest(hub, cycleTest), callback);
    }

    @Override
    public void getDeviceCycleTest(String cycleTest, SddCallback<CycleTest> callback) {
        runRequest(new GetDeviceCycleTestRequest(hub, cycleTest), callback);
    }

    @Override
    public void setDeviceCycleTestProgressNotification(String cycleTest, int count, SddCallback<CycleTest> callback) {
        // count is passed on as given.
        runRequest(new SetDeviceCycleTestProgressNotificationRequest(hub, cycleTest, count), callback);
    }

    @Override
    public void setDeviceCycleTestActive(String cycleTest, boolean enabled, SddCallback<CycleTest> callback) {
        // enabled is passed on as given.
        runRequest(new SetDeviceCycleTestActiveRequest(hub, cycleTest, enabled), callback);
    }

    @Override
    public void setDeviceCycleTestWaitTime(String cycleTest, int waitMins, SddCallback<CycleTest> callback) {
        // waitMins is passed on as given.
        runRequest(new SetDeviceCycleTestWaitTimeRequest(hub, cycleTest, waitMins), callback);
    }
    // endregion

    // region Camera Device

    @Override
    public void startCameraNetworkDiscovery(SddCallback<List<CameraDiscoveryInfo>> callback) {
        // Discovery is a call to the hub's discoverCameraDevices, answered as that method returns
        // it.
        runRequest(new DemoHubRequest<>(hub, 1, DemoHub::discoverCameraDevices), callback);
    }

    /**
     * Only the demo hub's known camera uids can be added, each once; anything else fails with 904.
     */
    @Override
    public void startCameraRegister(String cameraId, SddCallback<CameraDevice> callback) {
        // Answers with toCameraDevice() of the camera that addCameraDevice returns.
        runRequest(new DemoHubRequest<>(hub, 904, h -> h.addCameraDevice(cameraId).toCameraDevice()), callback);
    }

    @Override
    public void setCameraChimeType(String cameraId, int chimeType, SddCallback<CameraDevice> callback) {
        // Camera settings below each go through their own request class, given the hub and the
        // camera id first.
        runRequest(new SetCameraChimeTypeRequest(hub, cameraId, chimeType), callback);
    }

    @Override
    public void setCameraMotionDetectionSettings(String cameraId, boolean enabled, int sensitivity, SddCallback<CameraDevice> callback) {
        // The enabled flag comes before sensitivity, as in the audio settings call.
        runRequest(new SetCameraMotionDetectionSettingsRequest(hub, cameraId, enabled, sensitivity), callback);
    }

    @Override
    public void setCameraAudioDetectionSettings(String cameraId, boolean enabled, int sensitivity, SddCallback<CameraDevice> callback) {
        // Same argument layout as the motion settings call.
        runRequest(new SetCameraAudioDetectionSettingsRequest(hub, cameraId, enabled, sensitivity), callback);
    }

    @Override
    public void startCameraFormatSDCard(String cameraId, SddCallback<CameraDevice> callback) {
        // Only the camera id is passed on.
        runRequest(new StartCameraFormatSDCardRequest(hub, cameraId), callback);
    }

    @Override
    public void startCameraReboot(String cameraId, SddCallback<CameraDevice> callback) {
        // Only the camera id is passed on.
        runRequest(new StartCameraRebootRequest(hub, cameraId), callback);
    }

    /**
     * The audio recording flag comes first, as the module passes it and the camera takes it.
     */
    @Override
    public void setCameraSDRecordingSettings(String cameraId, boolean audioRecording, boolean motionRecording, SddCallback<CameraDevice> callback) {
        // Both flags are passed on in the order this method takes them.
        runRequest(new SetCameraSDRecordingSettingsRequest(hub, cameraId, audioRecording, motionRecording), callback);
    }
    // endregion

    // region User Phone

    @Override
    public void getUserPhones(String userName, SddCallback<List<Phone>> callback) {
        // The phones come from the named user, not from the current user.
        runRequest(new DemoHubRequest<>(hub, 18, h -> h.getUser(userName).getPhones()), callback);
    }

    @Override
    public void createUserPhone(String userName, String name, SddCallback<Phone> callback) {
        // Each phone operation below passes the hub, userName and, where there is one, phoneKey to
        // its own task class.
        runRequest(new CreateUserPhone(hub, userName, name), callback);
    }

    @Override
    public void getUserPhone(String userName, String phoneKey, SddCallback<Phone> callback) {
        // The phone is picked by userName and phoneKey together.
        runRequest(new GetPhoneDetails(hub, userName, phoneKey), callback);
    }

    @Override
    public void deleteUserPhone(String userName, String phoneKey, SddCallback<List<Phone>> callback) {
        // Answers with a phone list, as the task class builds it.
        runRequest(new DeleteUserPhone(hub, userName, phoneKey), callback);
    }

    @Override
    public void setUserPhoneName(String userName, String phoneKey, String phoneName, SddCallback<Phone> callback) {
        // phoneName is passed on after the phone's key.
        runRequest(new SetUserPhoneName(hub, userName, phoneKey, phoneName), callback);
    }

    @Override
    public void sendUserPhoneInviteEmail(String userName, String phoneKey, String email, SddCallback<String> callback) {
        // The email is passed on after the phone's key.
        runRequest(new SendPhoneInviteEmail(hub, userName, phoneKey, email), callback);
    }

    @Override
    public void getUserPhoneInviteText(String userName, String phoneKey, SddCallback<String> callback) {
        // Answers with the invite text as a String.
        runRequest(new GetPhoneInviteText(hub, userName, phoneKey), callback);
    }

    @Override
    public void setUserPhoneEnabled(String userName, String phoneKey, boolean phoneEnabled, SddCallback<Phone> callback) {
        // The enabled flag is passed on after the phone's key.
        runRequest(new SetPhoneEnabled(hub, userName, phoneKey, phoneEnabled), callback);
    }

    @Override
    public void setMyUserPhonePushConfiguration(String arnDeviceId, SddCallback<Phone> callback) {
        // Only arnDeviceId is passed on; the task class takes no user or phone key from this call.
        runRequest(new SetMyPhonePushConfiguration(hub, arnDeviceId), callback);
    }

    @Override
    public void getMyUserPhone(SddCallback<Phone> callback) {
        // The current phone is read by a task class built on the hub alone.
        runRequest(new GetCurrentPhone(hub), callback);
    }
    // endregion

    // region Remote Control

    @Override
    public void getRemoteControls(SddCallback<List<RemoteControl>> callback) {
        // Answers with the hub's remote list as getRemoteControls returns it.
        runRequest(new DemoHubRequest<>(hub, 1, DemoHub::getRemoteControls), callback);
    }

    /**
     * The remote is the hub's admin remote for the device codesetName, with the codeset as its
     * access level, assigned to the user remoteButton, which the module passes (18 for an unknown
     * user).
     */
    @Override
    public void startRemoteControlCodeset(String codesetName, int codeset, String remoteButton, SddCallback<RemoteControl> callback) {
        // Java evaluates h.getUser(remoteButton).getUserId() before ensureAdminRemote is called,
        // so a lookup that throws leaves the remotes untouched.
        runRequest(new DemoHubRequest<>(hub, 18, h ->
                h.ensureAdminRemote(codesetName, codeset, h.getUser(remoteButton).getUserId()).toRemoteControl()), callback);
    }

    @Override
    public void getRemoteControlCodesetOptions(SddCallback<Map<String, List<Integer>>> callback) {
        // The same hub method also fills deviceNotificationTypes in getMyNotificationsSupported.
        runRequest(new DemoHubRequest<>(hub, 1, DemoHub::getDeviceFunctions), callback);
    }

    @Override
    public void getRemoteControl(int id, SddCallback<RemoteControl> callback) {
        // findRemote turns a missing id into SddException 5000 before toRemoteControl is reached.
        runRequest(new DemoHubRequest<>(hub, 5000, h -> findRemote(h, id).toRemoteControl()), callback);
    }

    @Override
    public void deleteRemoteControl(int id, SddCallback<List<RemoteControl>> callback) {
        runRequest(new DemoHubRequest<>(hub, 5000, h -> {
            // The remote is found first, so an unknown id fails with 5000 and removes nothing.
            h.removeRemote(findRemote(h, id));
            // The list is read after the removal, so it no longer holds the deleted remote.
            return h.getRemoteControls();
        }), callback);
    }

    @Override
    public void setRemoteControlUser(int id, String userName, SddCallback<RemoteControl> callback) {
        runRequest(new DemoHubRequest<>(hub, 5000, h -> {
            DemoRemote remote = findRemote(h, id);
            // userName is stored as the remote's user id as given, with no user lookup, unlike
            // startRemoteControlCodeset, which resolves its name through h.getUser first.
            remote.setUserId(userName);
            return remote.toRemoteControl();
        }), callback);
    }

    /**
     * Fails with 5000 (remote not found) when the hub has no remote with this id.
     */
    private static DemoRemote findRemote(DemoHub hub, int id) throws SddException {
        // The hub signals a missing id with null, which the check below turns into an exception.
        DemoRemote remote = hub.findRemote(id);
        if (remote == null) {
            throw new SddException(5000);
        }
        return remote;
    }
    // endregion

    // region Notification

    @Override
    public void getMyNotificationHistory(SddCallback<List<NotificationLog>> callback) {
        // The history is the hub's notification logs, including any test notification recorded
        // earlier.
        runRequest(new DemoHubRequest<>(hub, 1, DemoHub::getNotificationLogs), callback);
    }

    /**
     * The device notification types are the functions of each opener that has some; the demo hub
     * has no system notification types.
     */
    @Override
    public void getMyNotificationsSupported(SddCallback<NotificationsSupported> callback) {
        runRequest(new DemoHubRequest<>(hub, 1, h -> {
            NotificationsSupported supported = new NotificationsSupported();
            // Filled from the same hub method as getRemoteControlCodesetOptions, so both lists
            // come from one source.
            supported.deviceNotificationTypes = h.getDeviceFunctions();
            // An empty list rather than null, so callers can iterate it without a null check.
            supported.systemNotificationTypes = new ArrayList<>();
            return supported;
        }), callback);
    }

    @Override
    public void getMyNotificationPreferences(SddCallback<List<NotificationPreference>> callback) {
        runRequest(new DemoHubRequest<>(hub, 1, DemoHub::getSchedulePreferences), callback);
    }

    /**
     * The sensorId is the notification type and the mediaId the device. The new preference gets
     * an id no other preference has.
     */
    @Override
    public void createNotificationPreference(int sensorId, String mediaId, Duration timeRemainingOpenSecs,
                                             LocalTime timeStart, LocalTime timeEnd, List<Boolean> weekdayEnabled, SddCallback<NotificationPreference> callback) {
        // The arguments reach addSchedule in its own order, weekdays, device, duration, start,
        // type, end, which differs from this method's order.
        runRequest(new DemoHubRequest<>(hub, 1, h ->
                h.addSchedule(weekdayEnabled, mediaId, timeRemainingOpenSecs, timeStart, sensorId, timeEnd).toPreference()), callback);
    }

    /**
     * Without times or weekdays, the preference applies on every day at any time.
     */
    @Override
    public void createNotificationPreference(int sensorId, String mediaId, Duration timeRemainingOpenSecs, SddCallback<NotificationPreference> callback) {
        // Delegates with three nulls, which travel to addSchedule unchanged.
        createNotificationPreference(sensorId, mediaId, timeRemainingOpenSecs, null, null, null, callback);
    }

    /**
     * Without a duration, times or weekdays.
     */
    @Override
    public void createNotificationPreference(int sensorId, String mediaId, SddCallback<NotificationPreference> callback) {
        // Delegates with four nulls, so the duration is null as well.
        createNotificationPreference(sensorId, mediaId, null, null, null, null, callback);
    }

    @Override
    public void deleteNotificationPreferencesAll(SddCallback<Void> callback) {
        runRequest(new DemoHubRequest<Void>(hub, 1, h -> {
            // Removes every schedule at once, with code 1 rather than the 4000 the per-type
            // operations below use.
            h.clearSchedules();
            return null;
        }), callback);
    }

    @Override
    public void setMyNotificationPreference(int sensorId, Duration durationRemaining, LocalTime timeStart,
                                            LocalTime timeEnd, List<Boolean> weekdays, SddCallback<NotificationPreference> callback) {
        // The preference is picked by sensorId alone; the new values are passed on in this
        // method's order, and toPreference() is read after the update.
        runRequest(new DemoHubRequest<>(hub, 4000, h ->
                h.updateSchedule(sensorId, durationRemaining, timeStart, timeEnd, weekdays).toPreference()), callback);
    }

    @Override
    public void getMyNotificationPreference(int sensorId, SddCallback<NotificationPreference> callback) {
        // Answers with what getSchedulePreference returns, with no toPreference() step, unlike
        // create and set.
        runRequest(new DemoHubRequest<>(hub, 4000, h -> h.getSchedulePreference(sensorId)), callback);
    }

    @Override
    public void deleteNotificationPreference(int sensorId, SddCallback<Void> callback) {
        runRequest(new DemoHubRequest<Void>(hub, 4000, h -> {
            // Removal is by sensorId alone and the result carries no value.
            h.removeSchedule(sensorId);
            return null;
        }), callback);
    }
    // endregion

    // region Integration Info

    @Override
    public void getIntegrationInfo(SddCallback<IntegrationInfo> callback) {
        // The integration info is read fresh from the hub's IntegrationManager on each call.
        runRequest(new DemoHubRequest<>(hub, 1, h -> h.getIntegration().getIntegrationInfo()), callback);
    }

    @Override
    public void setIntegrationLanApiEnabled(boolean enabled, SddCallback<LanApiInfo> callback) {
        runRequest(new DemoHubRequest<>(hub, 3001, h -> {
            IntegrationManager integration = h.getIntegration();
            // The flag is set before the LAN API info is read, so the result shows the change;
            // setIntegrationLanApiHttpAllowed keeps the same order.
            integration.setLanApiEnabled(enabled);
            return integration.getLanApiInfo();
        }), callback);
    }

    @Override
    public void deleteIntegrationLanApiAccount(String password, SddCallback<LanApiInfo> callback) {
        // The password is handed to the task class unchanged.
        runRequest(new DeleteLanApiAccount(hub, password), callback);
    }

    @Override
    public void setIntegrationSiriShortcutsAccountEnabled(boolean enabled, SddCallback<SiriAccount> callback) {
        // setSiriAccountEnabled answers with the SiriAccount itself, so no separate read is
        // needed.
        runRequest(new DemoHubRequest<>(hub, 3001, h -> h.getIntegration().setSiriAccountEnabled(enabled)), callback);
    }

    @Override
    public void setIntegrationLanApiHttpAllowed(boolean allowed, SddCallback<LanApiInfo> callback) {
        runRequest(new DemoHubRequest<>(hub, 3001, h -> {
            IntegrationManager integration = h.getIntegration();
            // Same set-then-read order as setIntegrationLanApiEnabled.
            integration.setLanApiHttpAllowed(allowed);
            return integration.getLanApiInfo();
        }), callback);
    }
    // endregion

    // region Integration Amazon Alexa

    @Override
    public void createIntegrationAmazonAlexaAccount(String name, String shortPin, SddCallback<IntegrationAccount> callback) {
        // The Alexa operations use request classes from the integration2 package, while Google
        // Home uses task classes; both go through runRequest the same way.
        runRequest(new CreateAmazonAlexaAccountRequest(hub, name, shortPin), callback);
    }

    @Override
    public void setIntegrationAmazonAlexaAccountName(String accountId, String name, SddCallback<IntegrationAccount> callback) {
        // The account is picked by accountId; the new name follows.
        runRequest(new SetAmazonAlexaAccountNameRequest(hub, accountId, name), callback);
    }

    @Override
    public void setIntegrationAmazonAlexaAccountPin(String accountId, String shortPin, SddCallback<IntegrationAccount> callback) {
        // The account is picked by accountId; the new short pin follows.
        runRequest(new SetAmazonAlexaAccountPinRequest(hub, accountId, shortPin), callback);
    }

    @Override
    public void deleteIntegrationAmazonAlexaAccount(String accountId, SddCallback<List<IntegrationAccount>> callback) {
        // Answers with an account list, as the request class builds it.
        runRequest(new DeleteAmazonAlexaAccountRequest(hub, accountId), callback);
    }
    // endregion

    // region Integration Google Home

    @Override
    public void createIntegrationGoogleHomeAccount(String name, String pin, SddCallback<IntegrationAccount> callback) {
        // name and pin are passed to the task class in this order.
        runRequest(new CreateGoogleHomeAccount(hub, name, pin), callback);
    }

    @Override
    public void setIntegrationGoogleHomeAccountName(String accountId, String name, SddCallback<IntegrationAccount> callback) {
        // The account is picked by accountId; the new name follows.
        runRequest(new SetGoogleHomeAccountName(hub, accountId, name), callback);
    }

    @Override
    public void setIntegrationGoogleHomeAccountPin(String accountId, String pin, SddCallback<IntegrationAccount> callback) {
        // The account is picked by accountId; the new pin follows.
        runRequest(new SetGoogleHomeAccountPin(hub, accountId, pin), callback);
    }

    @Override
    public void setIntegrationGoogleHomeAccountPinRequired(String accountId, boolean pinRequired, SddCallback<IntegrationAccount> callback) {
        // The pinRequired flag is passed on after the account id.
        runRequest(new SetGoogleHomeAccountPinRequired(hub, accountId, pinRequired), callback);
    }

    @Override
    public void deleteIntegrationGoogleHomeAccount(String accountId, SddCallback<List<IntegrationAccount>> callback) {
        // Answers with an account list, as the Alexa delete does.
        runRequest(new DeleteGoogleHomeAccount(hub, accountId), callback);
    }
    // endregion
}
