/*
 * Keeps one hub's legacy connection as three pieces of shared state: the open session, the user id
 * taken from the stored credentials, and a connecting flag. openSession reads the credentials,
 * raises the flag, runs UDP discovery and sends a ConnectRequest to either the hub's local URL or
 * the cloud base URL. Only a successful connect fills in the session and user id and registers the
 * session with SessionManager. Every supported operation then goes through sendRequest, which
 * hands the request that session as its transport, while unsupported operations answer 68 without
 * looking at it. Each change to the flag or the session is announced as a fresh getConnectionState
 * snapshot.
 */
package com.cyrifen.client.sdk.hotspot;

import com.cyrifen.client.sdk.AuthenticationState;
import com.cyrifen.client.sdk.AvailableState;
import com.cyrifen.client.sdk.CallbackAdapter;
import com.cyrifen.client.sdk.ConnectedState;
import com.cyrifen.client.sdk.HubConnection;
import com.cyrifen.client.sdk.HubConnectionState;
import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddCallback;
import com.cyrifen.client.sdk.SddCancellable;
import com.cyrifen.client.sdk.credentials.CredentialManager;
import com.cyrifen.client.sdk.credentials.Credentials;
import com.cyrifen.client.sdk.d.hubrequest.DeregisterDeviceRequest;
import com.cyrifen.client.sdk.d.hubrequest.GetDeviceRequest;
import com.cyrifen.client.sdk.d.hubrequest.SetDeviceNameRequest;
import com.cyrifen.client.sdk.d.hubrequest.GetHubInfoRequest;
import com.cyrifen.client.sdk.d.hubrequest.GetHubWifiDiagnosticsRequest;
import com.cyrifen.client.sdk.d.hubrequest.GetUserRequest;
import com.cyrifen.client.sdk.d.hubrequest.HubRequest;
import com.cyrifen.client.sdk.d.hubrequest.RefreshDeviceRequest;
import com.cyrifen.client.sdk.d.hubrequest.RegisterDeviceRequest;
import com.cyrifen.client.sdk.d.hubrequest.ResetUserPasswordRecoveryRequest;
import com.cyrifen.client.sdk.d.hubrequest.SendDeviceCommandRequest;
import com.cyrifen.client.sdk.d.hubrequest.SetDeviceAdvancedParameterRequest;
import com.cyrifen.client.sdk.d.hubrequest.SetDevicePartOpenIconRequest;
import com.cyrifen.client.sdk.d.hubrequest.SetDevicePartOpenPositionRequest;
import com.cyrifen.client.sdk.d.hubrequest.SetHubInfoNameRequest;
import com.cyrifen.client.sdk.d.hubrequest.SetHubInfoTimeZoneRequest;
import com.cyrifen.client.sdk.d.hubrequest.UpdateHubRequest;
import com.cyrifen.client.sdk.hotspot.request.GetDevicesRequest;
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
 * The HubConnection for a hub on legacy firmware, over a hotspot-style Session: found on the LAN
 * by UDP discovery (port 8989) or else reached through the cloud, and logged in with the stored
 * phone credentials through app/connect. Its operations are the d.hubrequest requests; any
 * operation a legacy hub has no request for fails with 68 (update the hub's firmware). Device
 * lists the hub pushes arrive through onDeviceData.
 */
public class LegacyHubConnection extends HubConnection {

    private static final String TAG = "LegacyHubConnection";

    /**
     * Fixed at construction. It selects the stored credentials to load and is the id that UDP
     * discovery is asked to find.
     */
    private final String hubId;

    /**
     * Null until a connect succeeds, and null again after closeSession. sendRequest treats null,
     * or a session that reports not connected, as no connection.
     */
    private Session session;

    /**
     * Copied from the credentials only when a connect succeeds, and read by getMyUser and
     * setMyUserPasswordRecovery. closeSession leaves it in place, but with no session those
     * requests fail with 30 rather than being sent.
     */
    private String userId;

    /**
     * True from the start of an open attempt until its connect callback reports success or error.
     * getConnectionState reads it only while no connected session exists.
     */
    private boolean connecting = false;

    /**
     * Nothing is opened here; connect or login must complete before any operation that goes
     * through sendRequest can succeed.
     */
    public LegacyHubConnection(String hubId) {
        this.hubId = hubId;
    }

    @Override
    public String getHubId() {
        return hubId;
    }

    /**
     * Always LEGACY_FIRMWARE_ONLY. A connected session means connected and logged in, on the LAN
     * (channel 1) or the web (channel 2).
     */
    @Override
    public HubConnectionState getConnectionState() {
        HubConnectionState state = new HubConnectionState();
        state.availableState = AvailableState.LEGACY_FIRMWARE_ONLY;
        // Stays 0 unless a connected session exists.
        state.selectedChannel = 0;
        // A connected session takes precedence over the connecting flag, so the state reads
        // CONNECTED as soon as the session field holds a live session.
        if (session != null && session.isConnected()) {
            state.connectedState = ConnectedState.CONNECTED;
            state.authenticationState = AuthenticationState.AUTHENTICATED;
            // For example, a session whose isLan() is true reports channel 1, and a session
            // reached through the cloud reports 2.
            state.selectedChannel = session.isLan() ? 1 : 2;
        } else if (connecting) {
            state.connectedState = ConnectedState.CONNECTING;
            state.authenticationState = AuthenticationState.AUTHENTICATING;
        }
        return state;
    }

    /**
     * Every request needs a connected session, or fails with 30.
     */
    private void sendRequest(HubRequest request, SddCallback callback) {
        // The adapter is built before the session check so that the 30 failure goes through the
        // same wrapper as the request's own result.
        CallbackAdapter adapter = new CallbackAdapter(callback);
        if (session == null || !session.isConnected()) {
            adapter.onError(30);
            return;
        }
        // Callback and transport are set before execute, so the running request has the session to
        // send over and the adapter to report to.
        request.setCallback(adapter);
        request.setTransport(session);
        request.execute();
    }

    /**
     * Answers 68 without checking the session, so an operation with no legacy request fails the
     * same way whether or not the hub is connected.
     */
    private void unsupported(SddCallback callback) {
        new CallbackAdapter(callback).onError(68);
    }

    private void setConnecting(boolean connecting) {
        // Each change to the flag is announced at once, with a snapshot that reflects both the new
        // flag and the current session.
        this.connecting = connecting;
        notifyConnectionStateChanged(getConnectionState());
    }

    /**
     * Opens a session with the stored phone credentials, and the user password when given. The hub
     * is looked for on the LAN first; when UDP discovery finds no hub with this bsid, the cloud
     * relays. Missing credentials fail with 1.
     */
    private void openSession(final String userPassword, SddCallback<HubConnection> callback) {
        final CallbackAdapter<HubConnection> adapter = new CallbackAdapter<>(callback);
        final Credentials credentials;
        // Credentials are read before the flag is raised, so missing credentials fail with 1 and
        // listeners never see CONNECTING for that attempt.
        try {
            credentials = CredentialManager.getCredentials(hubId);
        } catch (CredentialManager.CredentialsException e) {
            adapter.onError(1);
            return;
        }
        // The LAN attempt and the cloud attempt share this callback, so either connect stores its
        // session in the same way.
        final ConnectRequest.ConnectCallback connectCallback = new ConnectRequest.ConnectCallback() {
            @Override
            public void onConnected(Session newSession, String data) {
                // The session is stored before setConnecting(false), so the state announced there
                // is already CONNECTED rather than briefly disconnected.
                session = newSession;
                userId = credentials.getUserId();
                // The session is registered with SessionManager and its reconnector is started
                // before success is reported, so the caller receives a connection whose session is
                // already managed.
                SessionManager.addSession(newSession);
                newSession.startReconnector();
                setConnecting(false);
                adapter.onSuccess(LegacyHubConnection.this);
            }

            @Override
            public void onError(int errorCode) {
                // A failed connect leaves the session and the user id as they were and only clears
                // the flag.
                setConnecting(false);
                adapter.onError(errorCode);
            }
        };
        // From here until a connect callback fires, getConnectionState reports CONNECTING unless a
        // session is already connected.
        setConnecting(true);
        // Discovery runs in UdpManager.MODE_ANY, and this listener chooses between the LAN and the
        // cloud.
        UdpManager.discover(hubId, new UdpManager.DiscoveryListener() {
            @Override
            public void onResult(List<UdpManager.DiscoveredDevice> devices) {
                // Only the first discovered device is used, and ClientConfig turns its IP into the
                // local URL.
                String localUrl = ClientConfig.buildLocalUrl(devices.get(0).getIp());
                if (localUrl == null) {
                    // This calls the listener's own onError, so an IP that yields no local URL
                    // falls back to the cloud, with 650 only logged.
                    onError(650);
                    return;
                }
                // A LAN connect is tagged SessionManager.TYPE_LAN. The user password is null here
                // when the attempt came from connect().
                HttpManager.execute(new ConnectRequest(connectCallback, SessionManager.TYPE_LAN, localUrl, credentials, userPassword));
            }

            @Override
            public void onError(int errorCode) {
                Logger.d(TAG, "Not found on the LAN (" + errorCode + "), connecting through the cloud");
                // Any discovery error, including 650 from above, leads to a TYPE_WEB connect
                // against the cloud base URL with the same credentials and password.
                HttpManager.execute(new ConnectRequest(connectCallback, SessionManager.TYPE_WEB, ClientConfig.CLOUD_BASE_URL, credentials, userPassword));
            }
        }, UdpManager.MODE_ANY);
    }

    /**
     * Closes and forgets the session; always succeeds.
     */
    private void closeSession(SddCallback<HubConnection> callback) {
        // With no session open, this only re-announces the current state and then succeeds.
        if (session != null) {
            // The session is removed from SessionManager before the field is cleared, because its
            // key is read from the session itself.
            SessionManager.removeSessionByKey(session.getSessionKey());
            session = null;
        }
        notifyConnectionStateChanged(getConnectionState());
        new CallbackAdapter<HubConnection>(callback).onSuccess(this);
    }

    /**
     * Legacy hubs take no notification setting.
     */
    @Override
    public void login(String password, boolean enableNotifications, SddCallback<HubConnection> callback) {
        // The password reaches ConnectRequest together with the stored phone credentials, through
        // the same LAN-then-cloud path as connect.
        openSession(password, callback);
    }

    @Override
    public void connect(SddCallback<HubConnection> callback) {
        // Connects with the phone credentials alone; the null password is passed unchanged to
        // ConnectRequest.
        openSession(null, callback);
    }

    /**
     * A legacy hub keeps no login of its own, so logging out closes the session.
     */
    @Override
    public void logout(SddCallback<HubConnection> callback) {
        // Follows the same path as disconnect, so it unregisters the session and succeeds even
        // when no session is open.
        closeSession(callback);
    }

    @Override
    public void disconnect(SddCallback<HubConnection> callback) {
        closeSession(callback);
    }

    /**
     * A device list pushed by the hub (message type 1). A list that does not parse is dropped.
     */
    public void onDeviceData(String data) {
        try {
            // notifyDevicesChanged runs only when parseDevices returns, so listeners keep their
            // last list when a pushed list cannot be parsed.
            notifyDevicesChanged(GetDevicesRequest.parseDevices(data));
        } catch (Exception e) {
            Logger.d(TAG, "onDeviceData() exception: " + e.toString());
        }
    }

    @Override
    public SddCancellable startDeviceDeregister(String deviceId, SddCallback<Void> callback) {
        HubRequest request = new DeregisterDeviceRequest(deviceId);
        sendRequest(request, callback);
        // The cancellable comes from the request whether or not sendRequest sent it. With no
        // session, the callback has already been given 30 by the time the cancellable is returned.
        return request.getCancellable();
    }

    /**
     * Turns on password recovery for the user logged in.
     */
    @Override
    public void setMyUserPasswordRecovery(String email, String securityQuestion, String securityAnswer, SddCallback<User> callback) {
        // The request is keyed by the user id saved at connect, and the email, question and answer
        // are passed through unchanged.
        sendRequest(new ResetUserPasswordRecoveryRequest(userId, email, securityQuestion, securityAnswer), callback);
    }

    @Override
    public void getHubInfo(SddCallback<HubInfo> callback) {
        // Like every sendRequest call, this needs a connected session and resolves with whatever
        // HubInfo the request produces.
        sendRequest(new GetHubInfoRequest(), callback);
    }

    @Override
    public void setHubInfoName(String name, SddCallback<HubInfo> callback) {
        sendRequest(new SetHubInfoNameRequest(name), callback);
    }

    @Override
    public void setHubInfoTimeZone(TimeZone timeZone, SddCallback<HubInfo> callback) {
        // The TimeZone object is handed to the request as it is, and any conversion for the hub
        // happens there.
        sendRequest(new SetHubInfoTimeZoneRequest(timeZone), callback);
    }

    @Override
    public void getHubUpdateAvailable(SddCallback<String> callback) {
        // There is no legacy request for this check, so callers get 68 but can still start an
        // update.
        unsupported(callback);
    }

    @Override
    public void startHubUpdateLegacy(String version, SddCallback<String> callback) {
        // The version argument is not passed on, so this sends the same UpdateHubRequest as
        // startHubUpdate.
        sendRequest(new UpdateHubRequest(), callback);
    }

    @Override
    public void startHubUpdate(SddCallback<String> callback) {
        sendRequest(new UpdateHubRequest(), callback);
    }

    @Override
    public void startHubFactoryReset(SddCallback<Void> callback) {
        unsupported(callback);
    }

    @Override
    public void getCameraSetupWifiInfo(SddCallback<String> callback) {
        unsupported(callback);
    }

    @Override
    public void getHubWifiDiagnostics(SddCallback<List<WifiDiagnostic>> callback) {
        // Resolves with the list of WifiDiagnostic entries the request builds.
        sendRequest(new GetHubWifiDiagnosticsRequest(), callback);
    }

    @Override
    public void setHubTestBehaviour(int behaviourSetting, boolean factoryResetOnUpdate, boolean deviceUpgradeOnUpdate, SddCallback<Void> callback) {
        unsupported(callback);
    }

    @Override
    public void getUsers(SddCallback<List<User>> callback) {
        // Every user-management call from getUsers through setUserDevicePermissions answers 68.
        unsupported(callback);
    }

    @Override
    public void createAdminUser(String name, SddCallback<User> callback) {
        unsupported(callback);
    }

    @Override
    public void createUser(String userName, UserTimePermissions timeAccess, Map<String, UserDevicePermissions> devicePermissions, SddCallback<User> callback) {
        unsupported(callback);
    }

    @Override
    public void getUser(String userName, SddCallback<User> callback) {
        unsupported(callback);
    }

    @Override
    public void deleteUser(String userName, SddCallback<List<User>> callback) {
        unsupported(callback);
    }

    @Override
    public void setUserName(String userName, String name, SddCallback<User> callback) {
        unsupported(callback);
    }

    @Override
    public void setUserEmail(String userName, String email, SddCallback<User> callback) {
        unsupported(callback);
    }

    @Override
    public void setUserEnabled(String userName, boolean enabled, SddCallback<User> callback) {
        unsupported(callback);
    }

    @Override
    public void setUserAdmin(String userName, boolean admin, SddCallback<User> callback) {
        unsupported(callback);
    }

    @Override
    public void resetUserPassword(String userName, SddCallback<User> callback) {
        unsupported(callback);
    }

    @Override
    public void setUserTimePermissions(String userName, UserTimePermissions permissions, SddCallback<User> callback) {
        unsupported(callback);
    }

    @Override
    public void setUserDevicePermissions(String userName, Map<String, UserDevicePermissions> permissions, SddCallback<User> callback) {
        unsupported(callback);
    }

    @Override
    public void getMyUser(SddCallback<User> callback) {
        // Looks the user up by the id saved at connect, since this method takes no user name.
        sendRequest(new GetUserRequest(userId), callback);
    }

    @Override
    public void startMyUserAccess(SddCallback<User> callback) {
        unsupported(callback);
    }

    @Override
    public void startNotificationTest(SddCallback<String> callback) {
        unsupported(callback);
    }

    @Override
    public void setMyUserPassword(String oldPassword, String newPassword, SddCallback<User> callback) {
        // Password change and the forgot-password flow answer 68. Among the methods named for my
        // user, only getMyUser and setMyUserPasswordRecovery reach the hub.
        unsupported(callback);
    }

    @Override
    public void getMyUserForgotPasswordRecoveryQuestion(SddCallback<String> callback) {
        unsupported(callback);
    }

    @Override
    public void startMyUserForgotPasswordRecovery(String answer, SddCallback<Void> callback) {
        unsupported(callback);
    }

    @Override
    public void resetMyUserPasswordRecovery(SddCallback<User> callback) {
        // Unlike setMyUserPasswordRecovery, this has no request here and answers 68.
        unsupported(callback);
    }

    @Override
    public void getDeviceLogs(String userName, SddCallback<List<LogEntry>> callback) {
        // Device logs answer 68 whatever user name is given.
        unsupported(callback);
    }

    @Override
    public void getDevices(SddCallback<List<Device>> callback) {
        // There is no request for the full list here. Device lists reach listeners only when the
        // hub pushes them through onDeviceData.
        unsupported(callback);
    }

    @Override
    public void setMyDeviceOrder(List<String> deviceIds, SddCallback<List<String>> callback) {
        unsupported(callback);
    }

    @Override
    public void getDevice(String deviceId, SddCallback<Device> callback) {
        // A single device can still be read by id, unlike the full list.
        sendRequest(new GetDeviceRequest(deviceId), callback);
    }

    @Override
    public void setDeviceName(String deviceId, String name, SddCallback<Device> callback) {
        sendRequest(new SetDeviceNameRequest(deviceId, name), callback);
    }

    @Override
    public void startDeviceForceDeregister(String deviceId, SddCallback<Void> callback) {
        unsupported(callback);
    }

    @Override
    public void startDeviceRegister(String pinCode, SddCallback<OpenerDevice> callback) {
        // Registration sends only the PIN code, and the callback receives an OpenerDevice.
        sendRequest(new RegisterDeviceRequest(pinCode), callback);
    }

    @Override
    public void startDeviceRefresh(String deviceId, SddCallback<Device> callback) {
        sendRequest(new RefreshDeviceRequest(deviceId), callback);
    }

    @Override
    public void sendDeviceCommand(String deviceId, int behaviour, String cmdopt, SddCallback<Device> callback) {
        // Only deviceId and behaviour go into the request; cmdopt is not passed on.
        sendRequest(new SendDeviceCommandRequest(deviceId, behaviour), callback);
    }

    @Override
    public void setDevicePartOpenAlias(String deviceId, int min, int max, SddCallback<OpenerDevice> callback) {
        // The range from min to max is sent through SetDevicePartOpenIconRequest.
        sendRequest(new SetDevicePartOpenIconRequest(deviceId, min, max), callback);
    }

    @Override
    public void setDevicePartOpenPosition(String deviceId, int partOpenPosition, SddCallback<OpenerDevice> callback) {
        // The position is passed to the request as it is, and the callback receives the
        // OpenerDevice the request produces.
        sendRequest(new SetDevicePartOpenPositionRequest(deviceId, partOpenPosition), callback);
    }

    @Override
    public void setDeviceAdvancedAccess(String deviceId, DeviceAdvancedAccess access, SddCallback<OpenerDevice> callback) {
        unsupported(callback);
    }

    @Override
    public void setMyDeviceStyle(String deviceId, String style, SddCallback<OpenerDevice> callback) {
        unsupported(callback);
    }

    @Override
    public void setDeviceAdvancedParameter(String deviceId, DeviceAdvancedParameter deviceAdvancedParameter, SddCallback<DeviceAdvancedParameter> callback) {
        // The parameter object goes to the request as it is, and the callback gets back a
        // DeviceAdvancedParameter.
        sendRequest(new SetDeviceAdvancedParameterRequest(deviceId, deviceAdvancedParameter), callback);
    }

    @Override
    public void setDevicePairedCameras(String pairedCameras, List<String> cameras, SddCallback<OpenerDevice> callback) {
        // Camera pairing and every cycle-test operation after it, through
        // setDeviceCycleTestWaitTime, answer 68.
        unsupported(callback);
    }

    @Override
    public void resetDeviceCycleTest(String cycleTest, SddCallback<CycleTest> callback) {
        unsupported(callback);
    }

    @Override
    public void getDeviceCycleTest(String cycleTest, SddCallback<CycleTest> callback) {
        unsupported(callback);
    }

    @Override
    public void setDeviceCycleTestProgressNotification(String cycleTest, int count, SddCallback<CycleTest> callback) {
        unsupported(callback);
    }

    @Override
    public void setDeviceCycleTestActive(String cycleTest, boolean enabled, SddCallback<CycleTest> callback) {
        unsupported(callback);
    }

    @Override
    public void setDeviceCycleTestWaitTime(String cycleTest, int waitMins, SddCallback<CycleTest> callback) {
        unsupported(callback);
    }

    @Override
    public void startCameraNetworkDiscovery(SddCallback<List<CameraDiscoveryInfo>> callback) {
        // Every camera operation from discovery through the SD recording settings answers 68, so
        // this connection never produces a CameraDevice.
        unsupported(callback);
    }

    @Override
    public void startCameraRegister(String cameraId, SddCallback<CameraDevice> callback) {
        unsupported(callback);
    }

    @Override
    public void setCameraChimeType(String cameraId, int chimeType, SddCallback<CameraDevice> callback) {
        unsupported(callback);
    }

    @Override
    public void setCameraMotionDetectionSettings(String cameraId, boolean enabled, int sensitivity, SddCallback<CameraDevice> callback) {
        unsupported(callback);
    }

    @Override
    public void setCameraAudioDetectionSettings(String cameraId, boolean enabled, int sensitivity, SddCallback<CameraDevice> callback) {
        unsupported(callback);
    }

    @Override
    public void startCameraFormatSDCard(String cameraId, SddCallback<CameraDevice> callback) {
        unsupported(callback);
    }

    @Override
    public void startCameraReboot(String cameraId, SddCallback<CameraDevice> callback) {
        unsupported(callback);
    }

    @Override
    public void setCameraSDRecordingSettings(String cameraId, boolean motionRecording, boolean motionAudioRecording, SddCallback<CameraDevice> callback) {
        unsupported(callback);
    }

    @Override
    public void getUserPhones(String userName, SddCallback<List<Phone>> callback) {
        // Phone management answers 68 for every call from getUserPhones through getMyUserPhone,
        // including the caller's own phone and its push configuration.
        unsupported(callback);
    }

    @Override
    public void createUserPhone(String userName, String name, SddCallback<Phone> callback) {
        unsupported(callback);
    }

    @Override
    public void getUserPhone(String userName, String phoneKey, SddCallback<Phone> callback) {
        unsupported(callback);
    }

    @Override
    public void deleteUserPhone(String userName, String phoneKey, SddCallback<List<Phone>> callback) {
        unsupported(callback);
    }

    @Override
    public void setUserPhoneName(String userName, String phoneKey, String phoneName, SddCallback<Phone> callback) {
        unsupported(callback);
    }

    @Override
    public void sendUserPhoneInviteEmail(String userName, String phoneKey, String email, SddCallback<String> callback) {
        unsupported(callback);
    }

    @Override
    public void getUserPhoneInviteText(String userName, String phoneKey, SddCallback<String> callback) {
        unsupported(callback);
    }

    @Override
    public void setUserPhoneEnabled(String userName, String phoneKey, boolean phoneEnabled, SddCallback<Phone> callback) {
        unsupported(callback);
    }

    @Override
    public void setMyUserPhonePushConfiguration(String arnDeviceId, SddCallback<Phone> callback) {
        unsupported(callback);
    }

    @Override
    public void getMyUserPhone(SddCallback<Phone> callback) {
        unsupported(callback);
    }

    @Override
    public void getRemoteControls(SddCallback<List<RemoteControl>> callback) {
        // Remote controls are not reachable; each call through setRemoteControlUser answers 68.
        unsupported(callback);
    }

    @Override
    public void startRemoteControlCodeset(String codesetName, int codeset, String remoteButton, SddCallback<RemoteControl> callback) {
        unsupported(callback);
    }

    @Override
    public void getRemoteControlCodesetOptions(SddCallback<Map<String, List<Integer>>> callback) {
        unsupported(callback);
    }

    @Override
    public void getRemoteControl(int id, SddCallback<RemoteControl> callback) {
        unsupported(callback);
    }

    @Override
    public void deleteRemoteControl(int id, SddCallback<List<RemoteControl>> callback) {
        unsupported(callback);
    }

    @Override
    public void setRemoteControlUser(int id, String userName, SddCallback<RemoteControl> callback) {
        unsupported(callback);
    }

    @Override
    public void getMyNotificationHistory(SddCallback<List<NotificationLog>> callback) {
        // Notification history, supported types and preferences answer 68, including all three
        // createNotificationPreference forms.
        unsupported(callback);
    }

    @Override
    public void getMyNotificationsSupported(SddCallback<NotificationsSupported> callback) {
        unsupported(callback);
    }

    @Override
    public void getMyNotificationPreferences(SddCallback<List<NotificationPreference>> callback) {
        unsupported(callback);
    }

    @Override
    public void createNotificationPreference(int sensorId, String mediaId, Duration timeRemainingOpenSecs, LocalTime timeStart, LocalTime timeEnd, List<Boolean> weekdayEnabled, SddCallback<NotificationPreference> callback) {
        unsupported(callback);
    }

    @Override
    public void createNotificationPreference(int sensorId, String mediaId, Duration timeRemainingOpenSecs, SddCallback<NotificationPreference> callback) {
        unsupported(callback);
    }

    @Override
    public void createNotificationPreference(int sensorId, String mediaId, SddCallback<NotificationPreference> callback) {
        unsupported(callback);
    }

    @Override
    public void deleteNotificationPreferencesAll(SddCallback<Void> callback) {
        unsupported(callback);
    }

    @Override
    public void setMyNotificationPreference(int sensorId, Duration durationRemaining, LocalTime timeStart, LocalTime timeEnd, List<Boolean> weekdays, SddCallback<NotificationPreference> callback) {
        unsupported(callback);
    }

    @Override
    public void getMyNotificationPreference(int sensorId, SddCallback<NotificationPreference> callback) {
        unsupported(callback);
    }

    @Override
    public void deleteNotificationPreference(int sensorId, SddCallback<Void> callback) {
        unsupported(callback);
    }

    @Override
    public void getIntegrationInfo(SddCallback<IntegrationInfo> callback) {
        // All integration settings answer 68, down to the last method of the class.
        unsupported(callback);
    }

    @Override
    public void setIntegrationLanApiEnabled(boolean enabled, SddCallback<LanApiInfo> callback) {
        unsupported(callback);
    }

    @Override
    public void deleteIntegrationLanApiAccount(String password, SddCallback<LanApiInfo> callback) {
        unsupported(callback);
    }

    @Override
    public void setIntegrationSiriShortcutsAccountEnabled(boolean enabled, SddCallback<SiriAccount> callback) {
        unsupported(callback);
    }

    @Override
    public void setIntegrationLanApiHttpAllowed(boolean allowed, SddCallback<LanApiInfo> callback) {
        unsupported(callback);
    }

    @Override
    public void createIntegrationAmazonAlexaAccount(String name, String shortPin, SddCallback<IntegrationAccount> callback) {
        unsupported(callback);
    }

    @Override
    public void setIntegrationAmazonAlexaAccountName(String accountId, String name, SddCallback<IntegrationAccount> callback) {
        unsupported(callback);
    }

    @Override
    public void setIntegrationAmazonAlexaAccountPin(String accountId, String shortPin, SddCallback<IntegrationAccount> callback) {
        unsupported(callback);
    }

    @Override
    public void deleteIntegrationAmazonAlexaAccount(String accountId, SddCallback<List<IntegrationAccount>> callback) {
        unsupported(callback);
    }

    @Override
    public void createIntegrationGoogleHomeAccount(String name, String pin, SddCallback<IntegrationAccount> callback) {
        unsupported(callback);
    }

    @Override
    public void setIntegrationGoogleHomeAccountName(String accountId, String name, SddCallback<IntegrationAccount> callback) {
        unsupported(callback);
    }

    @Override
    public void setIntegrationGoogleHomeAccountPin(String accountId, String pin, SddCallback<IntegrationAccount> callback) {
        unsupported(callback);
    }

    @Override
    public void setIntegrationGoogleHomeAccountPinRequired(String accountId, boolean pinRequired, SddCallback<IntegrationAccount> callback) {
        unsupported(callback);
    }

    @Override
    public void deleteIntegrationGoogleHomeAccount(String accountId, SddCallback<List<IntegrationAccount>> callback) {
        unsupported(callback);
    }
}
