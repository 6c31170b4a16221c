/*
 * Implements the hotspot connection to a hub over a local HTTPS session. connect first schedules a
 * ConnectRequest that opens a session and then runs a HubRequest that authenticates over it; after
 * that, each hub and device operation builds a request and hands it to sendRequest, which runs it
 * on the shared session only while the state is CONNECTED. The state is derived on demand from the
 * connecting and authenticating flags plus the session's suspended, connected and credentials
 * flags, and listeners hear only real changes. A Wi-Fi monitor reports link changes, and pause and
 * resume stop and restart it together with the session's reconnector.
 */
package com.cyrifen.client.sdk.hotspot;

import com.cyrifen.client.sdk.CallbackAdapter;
import com.cyrifen.client.sdk.HotspotConnection;
import com.cyrifen.client.sdk.HotspotConnectionState;
import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddCallback;
import com.cyrifen.client.sdk.SddCancellable;
import com.cyrifen.client.sdk.SddExecutor;
import com.cyrifen.client.sdk.SddProgressMessage;
import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.callback.RequestCallback;
import com.cyrifen.client.sdk.hotspot.request.AdminRecoveryAnswerRequest;
import com.cyrifen.client.sdk.hotspot.request.ConnectWifiRequest;
import com.cyrifen.client.sdk.hotspot.request.CreateAdminUserRequest;
import com.cyrifen.client.sdk.hotspot.request.GetAdminUserRecoveryEnabledHotspotRequest;
import com.cyrifen.client.sdk.hotspot.request.GetAdminUserRecoveryQuestionHotspotRequest;
import com.cyrifen.client.sdk.hotspot.request.GetDeviceHotspotRequest;
import com.cyrifen.client.sdk.hotspot.request.GetDeviceLogsHotspotRequest;
import com.cyrifen.client.sdk.hotspot.request.GetDevicesRequest;
import com.cyrifen.client.sdk.hotspot.request.GetHubInfoHotspotRequest;
import com.cyrifen.client.sdk.hotspot.request.GetHubSetupHotspotRequest;
import com.cyrifen.client.sdk.hotspot.request.HotspotRequest;
import com.cyrifen.client.sdk.hotspot.request.HubRequest;
import com.cyrifen.client.sdk.hotspot.request.HubWifiDiagnosticsRequest;
import com.cyrifen.client.sdk.hotspot.request.NearbyWifiNetworksRequest;
import com.cyrifen.client.sdk.hotspot.request.ReconnectWifiRequest;
import com.cyrifen.client.sdk.hotspot.request.RecoverAdminPhoneRequest;
import com.cyrifen.client.sdk.hotspot.request.RecoverAdminUserRequest;
import com.cyrifen.client.sdk.hotspot.request.SendDeviceCommandRequest;
import com.cyrifen.client.sdk.hotspot.request.SetDeviceAdvancedParameterRequest;
import com.cyrifen.client.sdk.hotspot.request.SetDeviceNameRequest;
import com.cyrifen.client.sdk.hotspot.request.SetDevicePartOpenIconRequest;
import com.cyrifen.client.sdk.hotspot.request.SetDevicePartOpenPositionRequest;
import com.cyrifen.client.sdk.hotspot.request.SetHotspotNameRequest;
import com.cyrifen.client.sdk.hotspot.request.SetHubInfoTimeZoneHotspotRequest;
import com.cyrifen.client.sdk.hotspot.request.StartDeviceDeregisterHotspotRequest;
import com.cyrifen.client.sdk.hotspot.request.StartDeviceForceDeregisterHotspotRequest;
import com.cyrifen.client.sdk.hotspot.request.StartDeviceRefreshHotspotRequest;
import com.cyrifen.client.sdk.hotspot.request.StartDeviceRegisterHotspotRequest;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedParameter;
import com.cyrifen.client.sdk.model.device.OpenerDevice;
import com.cyrifen.client.sdk.model.hub.HubInfo;
import com.cyrifen.client.sdk.model.hub.WifiDiagnostic;
import com.cyrifen.client.sdk.model.hub.WifiNetwork;
import com.cyrifen.client.sdk.model.log.LogEntry;
import com.cyrifen.client.sdk.model.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkHotspotConnection extends HotspotConnection {
    private static final String TAG = "NetworkHotspotConnection";


    /**
     * Set when a connect attempt opens its session, closed and cleared before each new attempt and
     * by disconnect; sendRequest uses it as every request's transport.
     */
    private Session hubSession;
    /**
     * Taken from the session key when a session opens; disconnect does not clear it, so it keeps
     * the last hub's key afterwards.
     */
    private String hubId = null;

    /**
     * Cached link state, so notifyWifiConnectedChanged fires only on a transition, not on every
     * network event.
     */
    private boolean wifiConnected;

    // these flags track the connect and authentication phases of a connect attempt
    private boolean connecting = false;
    private boolean authenticating = false;

    private WifiHelper wifiMonitor;

    /**
     * Keep track of the last state notification that was sent
     */
    private HotspotConnectionState lastState = null;

    /**
     * Needs SddSdk.getContext to be available when constructed; the receiver is registered before
     * the first link reading is stored.
     */
    public NetworkHotspotConnection() {
        wifiMonitor = new WifiHelper(SddSdk.getContext(), new WifiHelper.NetworkChangeListener() {
            @Override
            public void onNetworkChange() {
                Logger.d(TAG, "networkChange()");
                boolean currentConnected = getWifiConnected();
                // Events that leave the link state unchanged are dropped here.
                if (wifiConnected != currentConnected) {
                    wifiConnected = currentConnected;
                    notifyWifiConnectedChanged(wifiConnected);
                }
            }
        });
        wifiMonitor.registerNetworkReceiver();
        wifiConnected = getWifiConnected();
    }

    /**
     * Helper method for most requests
     */
    private void sendRequest(HotspotRequest request, SddCallback cb) {
        // Wrapping the callback first means the refusal below is delivered through the same
        // adapter as a normal result.
        CallbackAdapter listener = new CallbackAdapter(cb);
        // CONNECTED needs both flags clear, a live session that is not suspended and inactive
        // credentials, so requests issued during connecting or authentication fail at once with
        // code 30 and are never executed.
        if((getConnectionState() != HotspotConnectionState.CONNECTED) || (hubSession == null)) {
            listener.onError(30);
            return;
        }
        request.setListener(listener);
        request.setTransport(hubSession);
        request.execute();
    }

    /**
     * Notifies only when a flag actually changes; for example going from (true, false) to (true,
     * true) moves the state from CONNECTING to AUTHENTICATING and sends one notification, while
     * repeating (true, true) sends none.
     */
    private void updateConnectionFlags(boolean connecting, boolean authenticating) {
        if((this.connecting != connecting) || (this.authenticating != authenticating)) {
            this.connecting = connecting;
            this.authenticating = authenticating;
            updateConnectionState();
        }
    }

    @Override
    public void recoverAdminPhone(String adminUserId, final String newSecret, SddCallback<User> cb) {
        sendRequest(new RecoverAdminPhoneRequest(adminUserId, newSecret), cb);
    }

    @Override
    public void getAdminUserRecoveryEnabled(String hubUserId, SddCallback<Boolean> cb) {
        sendRequest(new GetAdminUserRecoveryEnabledHotspotRequest(hubUserId), cb);
    }

    @Override
    public void getAdminUserRecoveryQuestion(String hubUserName, String hubAnswer, SddCallback<String> cb) {
        sendRequest(new GetAdminUserRecoveryQuestionHotspotRequest(hubUserName, hubAnswer), cb);
    }

    @Override
    public void checkAdminUserRecoveryAnswer(String hubUserName, String hubUserId, String submittedAnswer, SddCallback<Boolean> cb) {
        sendRequest(new AdminRecoveryAnswerRequest(hubUserName, hubUserId, submittedAnswer), cb);
    }

    @Override
    public void recoverAdminUser(String hubUserName, String hubAnswer, String newPassword, String successUrl, SddCallback<User> cb) {
        sendRequest(new RecoverAdminUserRequest(hubUserName, hubAnswer, newPassword, successUrl), cb);
    }

    @Override
    public void createAdminUser(String userName, String hubPassphrase, String successUrl, boolean isAgreed, SddCallback<User> cb) {
        sendRequest(new CreateAdminUserRequest(userName, hubPassphrase, successUrl, isAgreed), cb);
    }

    @Override
    public void getAdminUserSetup(SddCallback<Boolean> cb) {
        sendRequest(new GetHubSetupHotspotRequest(), cb);
    }

    /**
     * Connecting has two phases. ConnectRequest opens a session, then the HubRequest
     * authenticates over it. The HubRequest is created first so its cancellable can be returned
     * before the scheduled launch runs.
     */
    @Override
    public SddCancellable connect(final SddCallback<HotspotConnection> callback) {
        // Created before the connect request so its cancellable can be returned at the end; the
        // returned cancellable belongs to this authentication request, not to the ConnectRequest.
        final HotspotRequest request = new HubRequest();

        final ConnectRequest connectRequest = new ConnectRequest(new ConnectRequest.ConnectCallback() {
            @Override
            public void onConnected(Session session, String data) {
                // The session is stored and registered before authentication runs, so getHubId and
                // the SessionManager see it even if authentication later fails.
                hubId = session.getSessionKey();
                hubSession = session;
                // While credentials are active, getConnectionState cannot report CONNECTED for
                // this session, which keeps sendRequest closed until authentication succeeds.
                session.setCredentialsActive(true);
                session.startReconnector();
                SessionManager.addSession(session);
                request.setListener(new RequestCallback<HotspotConnection>() {
                    @Override
                    public void onError(int error) {
                        // An authentication failure closes the session it opened and clears both
                        // flags before the caller hears the error.
                        session.close();
                        updateConnectionFlags(false, false);
                        callback.onError(error);
                    }

                    @Override
                    public void onProgress(int state, Object data) {
                        SddProgressMessage progressMessage = new SddProgressMessage();
                        progressMessage.state = state;
                        progressMessage.data = data;
                        callback.onProgress(progressMessage);
                    }

                    @Override
                    public void onSuccess(HotspotConnection hotspotConnection) {
                        // Credentials are cleared before the flags, so the state change triggered
                        // on the next line is reported as CONNECTED before the caller's onSuccess
                        // runs.
                        session.setCredentialsActive(false);
                        updateConnectionFlags(false, false);
                        callback.onSuccess(hotspotConnection);
                    }
                });
                request.setTransport(session);
                // Both flags true reads as AUTHENTICATING, because getConnectionState checks
                // authenticating before connecting.
                updateConnectionFlags(true, true);
                request.execute();
            }

            @Override
            public void onError(int error) {
                // A failure to open the session clears the flags, reports the error, and undoes
                // the Wi-Fi binding made just before the request was launched.
                updateConnectionFlags(false, false);
                callback.onError(error);

                WifiHelper.bindProcessToWifi(false);
            }
        }, SessionManager.TYPE_HOTSPOT, ClientConfig.LOCAL_BASE_URL, null, null);

        // The launch runs after 100 ms, so connect returns its cancellable before any network work
        // starts.
        SdkUtils.schedule(new Runnable() {
            @Override
            public void run() {
                // don't launch twice
                if (connecting) {
                    // The connecting flag stays set from launch until success or error clears it,
                    // so a second attempt in that window fails with code 64 instead of starting.
                    callback.onError(64);
                    return;
                }

                // The flag is set before the old session is closed so that an overlapping launch
                // hits the guard above.
                updateConnectionFlags(true, false);

                // Closing any earlier session ensures the new attempt does not run beside a stale
                // one.
                if (hubSession != null) {
                    hubSession.close();
                    hubSession = null;
                }

                // The process is bound to Wi-Fi before the request runs; the connect error path
                // and disconnect reverse it.
                WifiHelper.bindProcessToWifi(true);

                HttpManager.execute(connectRequest);
            }
        }, 100L);
        return request.getCancellable();
    }

    @Override
    public void connectToWifi(String hubPassphrase, String wifiName, SddCallback<Void> cb) {
        sendRequest(new ConnectWifiRequest(hubPassphrase, wifiName), cb);
    }

    @Override
    public void reconnectToWifi(String hubUserName, SddCallback<Void> cb) {
        sendRequest(new ReconnectWifiRequest(hubUserName), cb);
    }

    /**
     * Clears the session and both flags directly, then recomputes the state once, so a single
     * NOT_CONNECTED notification goes out if the state changed.
     */
    @Override
    public void disconnect(final SddCallback<HotspotConnection> callback) {
        try {
            WifiHelper.bindProcessToWifi(false);
            if (hubSession != null) {
                hubSession.close();
            }
            hubSession = null;
            connecting = false;
            authenticating = false;
            updateConnectionState();
        } catch (Exception e) {
            // do nothing
        }
        // Success is reported even when the teardown above throws, because that exception is
        // swallowed.
        new CallbackAdapter<HotspotConnection>(callback).onSuccess(this);
    }

    /**
     * Synchronized so that calls from callback threads and from disconnect compare and update
     * lastState one at a time.
     */
    public synchronized void updateConnectionState() {
        HotspotConnectionState state = getConnectionState();

        // Only notify when the state has changed
        if (state != lastState) {
            lastState = state;
            notifyConnectionStateChanged(state);
        }
    }

    @Override
    public HotspotConnectionState getConnectionState() {
        // Checked in priority order: authenticating, then connecting, then a suspended session as
        // CHANGING_NETWORKS, then a connected session with inactive credentials as CONNECTED; a
        // connected session whose credentials are still active falls through to NOT_CONNECTED.
        if (authenticating) {
            return HotspotConnectionState.AUTHENTICATING;
        }
        if (connecting) {
            return HotspotConnectionState.CONNECTING;
        }

        if(hubSession != null && hubSession.isSuspended()) {
            return HotspotConnectionState.CHANGING_NETWORKS;
        }
        if(hubSession != null && hubSession.isConnected()) {
            if(!hubSession.isCredentialsActive())  {
                return HotspotConnectionState.CONNECTED;
            }
        }

        return HotspotConnectionState.NOT_CONNECTED;
    }

    @Override
    public boolean getWifiConnected() {
        // Any exception from the link check is read as connected, so the method returns true
        // rather than failing.
        try {
            return wifiMonitor.hasLinkSpeed();
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public String getHubId() {
        return hubId;
    }

    @Override
    public void getHubInfo(SddCallback<HubInfo> cb) {
        sendRequest(new GetHubInfoHotspotRequest(), cb);
    }

    @Override
    public void getHubWifiDiagnostics(SddCallback<List<WifiDiagnostic>> cb) {
        sendRequest(new HubWifiDiagnosticsRequest(), cb);
    }

    @Override
    public void getNearbyWifiNetworks(SddCallback<List<WifiNetwork>> cb) {
        sendRequest(new NearbyWifiNetworksRequest(), cb);
    }

    @Override
    public void setHubInfoName(String name, SddCallback<HubInfo> cb) {
        sendRequest(new SetHotspotNameRequest(name), cb);
    }

    @Override
    public void setHubInfoTimeZone(TimeZone timeZone, final SddCallback<HubInfo> cb) {
        sendRequest(new SetHubInfoTimeZoneHotspotRequest(timeZone), cb);
    }

    @Override
    public void getDevices(final SddCallback<List<Device>> cb) {
        sendRequest(new GetDevicesRequest(), cb);
    }

    @Override
    public void getDevice(String deviceId, SddCallback<Device> cb) {
        sendRequest(new GetDeviceHotspotRequest(deviceId), cb);
    }

    @Override
    public void getDeviceLogs(String deviceId, SddCallback<List<LogEntry>> cb) {
        sendRequest(new GetDeviceLogsHotspotRequest(deviceId), cb);
    }

    @Override
    public void sendDeviceCommand(String deviceId, int cmdGroup, SddCallback<Device> cb) {
        sendRequest(new SendDeviceCommandRequest(deviceId, cmdGroup), cb);
    }

    @Override
    public void setDeviceName(String deviceId, String name, SddCallback<Device> cb) {
        sendRequest(new SetDeviceNameRequest(deviceId, name), cb);
    }

    @Override
    public void setDeviceAdvancedParameter(String deviceId, DeviceAdvancedParameter param, SddCallback<DeviceAdvancedParameter> cb) {
        sendRequest(new SetDeviceAdvancedParameterRequest(deviceId, param), cb);
    }

    /**
     * Returns the request's cancellable even when sendRequest refused the request because the
     * connection was not ready.
     */
    @Override
    public SddCancellable startDeviceDeregister(String deviceId, SddCallback cb) {
        HotspotRequest<Void> request = new StartDeviceDeregisterHotspotRequest(deviceId);
        sendRequest(request, cb);
        return request.getCancellable();
    }

    @Override
    public void startDeviceForceDeregister(String deviceId, SddCallback cb) {
        sendRequest(new StartDeviceForceDeregisterHotspotRequest(deviceId), cb);
    }

    @Override
    public void startDeviceRegister(String vcode, SddCallback<OpenerDevice> cb) {
        sendRequest(new StartDeviceRegisterHotspotRequest(vcode), cb);
    }

    @Override
    public void startDeviceRefresh(String deviceId, SddCallback<Device> cb) {
        sendRequest(new StartDeviceRefreshHotspotRequest(deviceId), cb);
    }

    @Override
    public void setDevicePartOpenPosition(String deviceId, int index, SddCallback<OpenerDevice> cb) {
        sendRequest(new SetDevicePartOpenPositionRequest(deviceId, index), cb);
    }

    @Override
    public void setDevicePartOpenAlias(String deviceId, int index, int iconId, SddCallback<OpenerDevice> cb) {
        sendRequest(new SetDevicePartOpenIconRequest(deviceId, index, iconId), cb);
    }

    @Override
    public void setMyUserPasswordRecovery(String hubAnswer, final String hubPassphrase, String successUrl, final SddCallback<User> callback) {
        // Reports error -1 on the executor without contacting the hub, so the callback always runs
        // asynchronously and always fails.
        SddExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(-1);
            }
        });
    }

    @Override
    public void resetMyUserPasswordRecovery(final SddCallback<User> callback) {
        // Same as setMyUserPasswordRecovery: the callback always receives -1, delivered
        // asynchronously.
        SddExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(-1);
            }
        });
    }

    /**
     * Stops reconnection and Wi-Fi change listening. resumeNetworkActivity restarts both.
     */
    public void pauseNetworkActivity() {
        Logger.d(TAG, "pauseNetworkActivity()");
        // The reconnector is cancelled only for a session that reports connected; a suspended or
        // closed session is left as it is.
        if (hubSession != null && hubSession.isConnected()) {
                hubSession.cancelReconnect();
        }

        if (wifiMonitor != null) {
            wifiMonitor.unregisterNetworkReceiver();
        }
    }

    /**
     * Receives raw device JSON that ProcessManager routes here for the connected hotspot session,
     * and publishes the whole list at once.
     */
    public void onDeviceData(String data) {
        try {
            List<Device> devices = new ArrayList<Device>();
            JSONObject jsonObject = new JSONObject(data);
            // The message must hold a devices array; a missing array or any device that fails to
            // parse drops the entire batch and only logs the exception.
            JSONArray messages = jsonObject.getJSONArray("devices");

            for (int i = 0; i < messages.length(); i++) {
                devices.add(SdkUtils.parseDevice(messages.getJSONObject(i)));
            }
            super.notifyDevicesChanged(devices);
        } catch (Exception e) {
            Logger.d(TAG, "onDeviceData() exception: " + e.toString());
        }
    }

    /**
     * Counterpart of pauseNetworkActivity. The reconnector restarts only if the session still
     * reports connected.
     */
    public void resumeNetworkActivity() {
        Logger.d(TAG, "resumeNetworkActivity()");
        // Same connected-only condition as pauseNetworkActivity, so a session that dropped while
        // paused is not restarted here.
        if (hubSession != null && hubSession.isConnected()) {
            hubSession.startReconnector();
        }

        if (wifiMonitor != null) {
            wifiMonitor.registerNetworkReceiver();
        }
    }
}
