/*
 * Implements a hotspot connection that sends each hub operation as a request object bound to one
 * shared DemoHub session. Connection state lives in a single field. connect moves it from
 * NOT_CONNECTED to CONNECTING and then to CONNECTED, or back to NOT_CONNECTED, and disconnect
 * returns it to NOT_CONNECTED. setState reports each real change to listeners. Most operations go
 * through runRequest, which refuses to execute unless the state is CONNECTED, so connect must
 * succeed first. The session reports changes back through the DemoHub.Listener methods, and of
 * those only device-list changes are passed on.
 */
package com.cyrifen.client.sdk.demo;

import android.os.Handler;
import android.os.Looper;

import com.cyrifen.client.sdk.CallbackAdapter;
import com.cyrifen.client.sdk.HotspotConnection;
import com.cyrifen.client.sdk.HotspotConnectionState;
import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddCallback;
import com.cyrifen.client.sdk.SddCancellable;
import com.cyrifen.client.sdk.SddProgressMessage;
import com.cyrifen.client.sdk.callback.RequestCallback;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.request.command.DeviceDeregisterRequest;
import com.cyrifen.client.sdk.request.command.SetDeviceNameRequest;
import com.cyrifen.client.sdk.request.command.DeviceRefreshRequest;
import com.cyrifen.client.sdk.request.command.DeviceRegisterRequest;
import com.cyrifen.client.sdk.request.command.GetDeviceLogsRequest;
import com.cyrifen.client.sdk.request.command.GetDeviceRequest;
import com.cyrifen.client.sdk.request.command.GetDevicesRequest;
import com.cyrifen.client.sdk.request.command.SetDevicePartOpenPositionRequest;
import com.cyrifen.client.sdk.request.command.SendDeviceCommandRequest;
import com.cyrifen.client.sdk.request.command.SetDeviceAdvancedParameterRequest;
import com.cyrifen.client.sdk.request.command.SetDevicePartOpenAliasRequest;
import com.cyrifen.client.sdk.demo2.CheckAdminUserRecoveryAnswerRequest;
import com.cyrifen.client.sdk.demo2.DemoConnectToWifiRequest;
import com.cyrifen.client.sdk.demo2.CreateFirstUserRequest;
import com.cyrifen.client.sdk.demo2.GetAdminUserRecoveryEnabledRequest;
import com.cyrifen.client.sdk.demo2.GetAdminUserRecoveryQuestionRequest;
import com.cyrifen.client.sdk.demo2.DemoHasAdminUserRequest;
import com.cyrifen.client.sdk.demo2.GetNearbyWifiNetworksRequest;
import com.cyrifen.client.sdk.demo2.ConnectRequest;
import com.cyrifen.client.sdk.demo2.DisconnectRequest;
import com.cyrifen.client.sdk.demo2.DemoReconnectToWifiRequest;
import com.cyrifen.client.sdk.demo2.RecoverAdminPhoneRequest;
import com.cyrifen.client.sdk.demo2.RecoverAdminUserRequest;
import com.cyrifen.client.sdk.demo2.ResetMyUserPasswordRecoveryRequest;
import com.cyrifen.client.sdk.demo2.SetMyUserPasswordRecoveryRequest;
import com.cyrifen.client.sdk.hub.GetHubInfoRequest;
import com.cyrifen.client.sdk.hub.GetHubWifiDiagnosticsRequest;
import com.cyrifen.client.sdk.hub.SetHubInfoNameRequest;
import com.cyrifen.client.sdk.hub.SetHubInfoTimeZoneRequest;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedParameter;
import com.cyrifen.client.sdk.model.device.OpenerDevice;
import com.cyrifen.client.sdk.model.hub.HubInfo;
import com.cyrifen.client.sdk.model.hub.WifiDiagnostic;
import com.cyrifen.client.sdk.model.hub.WifiNetwork;
import com.cyrifen.client.sdk.model.integration.IntegrationInfo;
import com.cyrifen.client.sdk.model.log.LogEntry;
import com.cyrifen.client.sdk.model.remote.RemoteControl;
import com.cyrifen.client.sdk.model.user.User;

import java.util.List;
import java.util.TimeZone;

/**
 * Acts both as the connection handed to SDK callers and as the listener the DemoHub session
 * reports changes to.
 */
public class DemoHotspotConnection extends HotspotConnection implements DemoHub.Listener {

    private static final String LOG_TAG = "DemoHotspotConnection";

    /**
     * Shared by every request this class builds; getHubId also reads from it.
     */
    private DemoHub session;
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts NOT_CONNECTED and is changed only through setState, so listeners hear of every
     * transition.
     */
    private HotspotConnectionState state = HotspotConnectionState.NOT_CONNECTED;

    /**
     * Registers itself as the session's listener, so session events arrive through the
     * DemoHub.Listener methods below from construction on.
     */
    DemoHotspotConnection(DemoHub session) {
        session.setListener(this);
        this.session = session;
    }

    /**
     * Wraps the SDK callback in a CallbackAdapter, attaches it as the request's listener and
     * executes the request; results then flow from the request into the adapter and on to the
     * caller's callback.
     */
    private void runRequest(BaseRequest request, SddCallback callback) {

        CallbackAdapter adapter = new CallbackAdapter(callback);

        // The listener is set before the checks below because both error paths report through this
        // same adapter.
        request.setListener(adapter);

        // Requests need an established connection; while NOT_CONNECTED or CONNECTING the caller
        // gets error code 30 at once and nothing is executed.
        if (state != HotspotConnectionState.CONNECTED) {

            adapter.onError(30);
            return;

        } else {
            try {

                request.execute();
                // A successful start returns here, so the fallback error below is reached only
                // when execute throws.
                return;

            } catch (Exception ex) {
                // An exception from execute is logged and turned into error code 1 for the caller
                // instead of propagating.
                Logger.d(LOG_TAG, "Unhandled request.start() error: " + ex.toString());
            }
        }

        adapter.onError(1);

    }

    /**
     * Fires notifyConnectionStateChanged only on a real change; for example, setting NOT_CONNECTED
     * while already NOT_CONNECTED produces no event.
     */
    private void setState(HotspotConnectionState newState) {
        if (this.state != newState) {
            this.state = newState;
            notifyConnectionStateChanged(newState);
        }
    }

    @Override
    public void onHubChanged(HubInfo hub) {
    }

    @Override
    public void onIntegrationChanged(IntegrationInfo integration) {

    }

    @Override
    public void onUserChanged(User user) {
    }

    /**
     * Only the device list is forwarded to SDK listeners; the other session change events are
     * ignored here.
     */
    @Override
    public void onDevicesChanged(List<Device> devices) {
        notifyDevicesChanged(devices);
    }

    @Override
    public void onUsersChanged(List<User> users) {

    }

    /**
     * This and the other one-line operations below build a request bound to the session and pass
     * it to runRequest, so all of them share its CONNECTED check and its error codes 30 and 1.
     */
    @Override
    public void checkAdminUserRecoveryAnswer(String userName, String email, String answer, SddCallback<Boolean> callback) {
        runRequest(new CheckAdminUserRecoveryAnswerRequest(session, userName, email, answer), callback);
    }

    /**
     * Skips the request when already CONNECTED and reports success immediately. Otherwise it moves
     * to CONNECTING and runs ConnectRequest directly rather than through runRequest, which would
     * reject it because the state is not yet CONNECTED. Returns null on every path, so the attempt
     * cannot be cancelled.
     */
    @Override
    public SddCancellable connect(final SddCallback<HotspotConnection> callback) {

        if (state == HotspotConnectionState.CONNECTED) {
            callback.onSuccess(this);
            return null;
        }

        setState(HotspotConnectionState.CONNECTING);

        BaseRequest<Void> request = new ConnectRequest(session);

        request.setListener(new RequestCallback<Void>() {
            @Override
            public void onError(int error) {
                // A failed attempt drops back to NOT_CONNECTED so a later connect starts over.
                setState(HotspotConnectionState.NOT_CONNECTED);
                callback.onError(error);
            }

            @Override
            public void onProgress(int state, Object data) {
                // Progress from the request is repackaged as an SddProgressMessage carrying the
                // raw state code and payload unchanged.
                SddProgressMessage msg = new SddProgressMessage();
                msg.state = state;
                msg.data = data;
                callback.onProgress(msg);
            }

            @Override
            public void onSuccess(Void aVoid) {
                // The state becomes CONNECTED before the caller is told, so requests issued from
                // inside the success callback pass runRequest's check.
                setState(HotspotConnectionState.CONNECTED);
                callback.onSuccess(DemoHotspotConnection.this);
            }
        });

        request.execute();

        return null;
    }

    @Override
    public void connectToWifi(String ssid, String password, SddCallback<Void> callback) {
        runRequest(new DemoConnectToWifiRequest(session, ssid, password), callback);
    }

    @Override
    public void createAdminUser(String userName, String password, String email, boolean isAgreed, SddCallback<User> callback) {
        runRequest(new CreateFirstUserRequest(session, userName, password, email), callback);
    }

    @Override
    public void onRemotesChanged(List<RemoteControl> remotes) {
    }

    /**
     * Succeeds at once only when NOT_CONNECTED. From CONNECTED or CONNECTING it runs
     * DisconnectRequest directly, and either outcome of that request leaves the state
     * NOT_CONNECTED.
     */
    @Override
    public void disconnect(final SddCallback<HotspotConnection> callback) {

        if (state == HotspotConnectionState.NOT_CONNECTED) {
            callback.onSuccess(this);
            return;
        }

        BaseRequest<Void> request = new DisconnectRequest(session);

        request.setListener(new RequestCallback<Void>() {
            @Override
            public void onError(int code) {
                // Even a failed disconnect is treated as disconnected locally, so later runRequest
                // calls are rejected with code 30 until connect succeeds again.
                setState(HotspotConnectionState.NOT_CONNECTED);
                callback.onError(code);
            }

            @Override
            public void onProgress(int state, Object data) {
                SddProgressMessage msg = new SddProgressMessage();
                msg.state = state;
                msg.data = data;
                callback.onProgress(msg);
            }

            @Override
            public void onSuccess(Void aVoid) {
                setState(HotspotConnectionState.NOT_CONNECTED);
                callback.onSuccess(DemoHotspotConnection.this);
            }
        });

        request.execute();

    }

    @Override
    public void getAdminUserRecoveryEnabled(String userName, SddCallback<Boolean> callback) {
        runRequest(new GetAdminUserRecoveryEnabledRequest(session, userName), callback);
    }

    @Override
    public void getAdminUserRecoveryQuestion(String userName, String email, SddCallback<String> callback) {
        runRequest(new GetAdminUserRecoveryQuestionRequest(session, userName, email), callback);
    }

    @Override
    public void getAdminUserSetup(SddCallback<Boolean> callback) {
        runRequest(new DemoHasAdminUserRequest(session), callback);
    }

    /**
     * Returns the local field only; it reflects the last setState, not a live query of the
     * session.
     */
    @Override
    public HotspotConnectionState getConnectionState() {
        return state;
    }

    @Override
    public void getDevice(String localId, SddCallback<Device> callback) {
        runRequest(new GetDeviceRequest(session, localId), callback);
    }

    @Override
    public void getDeviceLogs(String localDeviceId, SddCallback<List<LogEntry>> callback) {
        runRequest(new GetDeviceLogsRequest(session, localDeviceId), callback);
    }

    @Override
    public void getDevices(SddCallback<List<Device>> callback) {
        runRequest(new GetDevicesRequest(session), callback);
    }

    @Override
    public String getHubId() {
        return session.getHubId();
    }

    @Override
    public void getHubInfo(SddCallback<HubInfo> callback) {
        runRequest(new GetHubInfoRequest(session), callback);
    }

    @Override
    public void getHubWifiDiagnostics(SddCallback<List<WifiDiagnostic>> callback) {
        runRequest(new GetHubWifiDiagnosticsRequest(session), callback);
    }

    @Override
    public void getNearbyWifiNetworks(SddCallback<List<WifiNetwork>> callback) {
        runRequest(new GetNearbyWifiNetworksRequest(session), callback);
    }

    /**
     * Reports a constant true whatever the connection state.
     */
    @Override
    public boolean getWifiConnected() {
        return true;
    }

    @Override
    public void reconnectToWifi(String ssid, SddCallback<Void> callback) {
        runRequest(new DemoReconnectToWifiRequest(session, ssid), callback);
    }

    @Override
    public void recoverAdminPhone(String userName, String password, SddCallback<User> callback) {
        runRequest(new RecoverAdminPhoneRequest(session, userName, password), callback);
    }

    @Override
    public void recoverAdminUser(String userName, String email, String answer, String newPassword, SddCallback<User> callback) {
        runRequest(new RecoverAdminUserRequest(session, userName, email, answer, newPassword), callback);
    }

    @Override
    public void resetMyUserPasswordRecovery(SddCallback<User> callback) {
        runRequest(new ResetMyUserPasswordRecoveryRequest(session), callback);
    }

    @Override
    public void sendDeviceCommand(String localId, int command, SddCallback<Device> callback) {
        runRequest(new SendDeviceCommandRequest(session, localId, command), callback);
    }


    @Override
    public void setDeviceAdvancedParameter(String localId, final DeviceAdvancedParameter parameter, final SddCallback<DeviceAdvancedParameter> callback) {
        runRequest(new SetDeviceAdvancedParameterRequest(session, localId, parameter), callback);
    }

    @Override
    public void setDeviceName(String deviceLocalId, String name, SddCallback<Device> callback) {
        runRequest(new SetDeviceNameRequest(session, deviceLocalId, name), callback);
    }

    @Override
    public void setDevicePartOpenAlias(String deviceLocalId, int preset, int mode, SddCallback<OpenerDevice> callback) {
        runRequest(new SetDevicePartOpenAliasRequest(session, deviceLocalId, preset, mode), callback);
    }

    @Override
    public void setDevicePartOpenPosition(String deviceLocalId, int position, SddCallback<OpenerDevice> callback) {
        runRequest(new SetDevicePartOpenPositionRequest(session, deviceLocalId, position), callback);
    }

    @Override
    public void setHubInfoName(String name, SddCallback<HubInfo> callback) {
        runRequest(new SetHubInfoNameRequest(session, name), callback);
    }

    @Override
    public void setHubInfoTimeZone(TimeZone timeZone, SddCallback<HubInfo> callback) {
        runRequest(new SetHubInfoTimeZoneRequest(session, timeZone), callback);
    }

    @Override
    public void setMyUserPasswordRecovery(String email, String question, String answer, SddCallback<User> callback) {
        runRequest(new SetMyUserPasswordRecoveryRequest(session, email, question, answer), callback);
    }

    /**
     * Starts deregistration through runRequest and returns a cancellable created from the same
     * request. The cancellable is returned even when runRequest rejected the request because the
     * state was not CONNECTED.
     */
    @Override
    public SddCancellable startDeviceDeregister(final String localId, final SddCallback callback) {

        BaseRequest<Void> request = new DeviceDeregisterRequest(session, localId);
        runRequest(request, callback);
        return request.createCancellable();
    }

    /**
     * Builds the same DeviceDeregisterRequest as startDeviceDeregister but hands back no
     * cancellable.
     */
    @Override
    public void startDeviceForceDeregister(final String localId, final SddCallback callback) {
        BaseRequest<Void> request = new DeviceDeregisterRequest(session, localId);
        runRequest(request, callback);
    }

    @Override
    public void startDeviceRefresh(String localId, SddCallback<Device> callback) {
        runRequest(new DeviceRefreshRequest(session, localId), callback);
    }

    @Override
    public void startDeviceRegister(String serialNumber, SddCallback<OpenerDevice> callback) {
        runRequest(new DeviceRegisterRequest(session, serialNumber), callback);
    }
}
