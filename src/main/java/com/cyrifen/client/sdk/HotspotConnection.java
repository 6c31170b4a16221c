package com.cyrifen.client.sdk;

import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedParameter;
import com.cyrifen.client.sdk.model.device.OpenerDevice;
import com.cyrifen.client.sdk.model.hub.HubInfo;
import com.cyrifen.client.sdk.model.hub.WifiDiagnostic;
import com.cyrifen.client.sdk.model.hub.WifiNetwork;
import com.cyrifen.client.sdk.model.log.LogEntry;
import com.cyrifen.client.sdk.model.user.User;

import java.util.List;
import java.util.TimeZone;

/**
 * A connection to a hub in setup mode over the hub's own Wi-Fi hotspot: connect, create or
 * recover the admin user, move the hub onto a Wi-Fi network and work its devices. Each operation
 * reports through an SddCallback; state changes go to the listener through the protected notify
 * methods.
 */
public abstract class HotspotConnection {

    /**
     * Receives the connection's changes, on SddExecutor threads.
     */
    public interface Listener {
        void onConnectionStateChanged(HotspotConnectionState state);

        void onWifiConnectedChanged(boolean connected);

        void onDevicesChanged(List<Device> devices);
    }

    /**
     * The progress data of connectToWifi and reconnectToWifi while the hub and phone move to the
     * new network. currentNetworkState is 0 when the phone is off Wi-Fi or on another network, 1
     * while it is joining and 2 once it is fully connected.
     */
    public static class ConnectToWifiProgressData {
        public int currentNetworkState;
        public String expectedSSID;
        public String currentSSID;
    }

    private Listener listener;

    /**
     * Replaces any earlier listener; events raised while none is set are dropped.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected void notifyConnectionStateChanged(final HotspotConnectionState state) {
        final Listener current = listener;
        if (current != null) {
            SddExecutor.execute(() -> current.onConnectionStateChanged(state));
        }
    }

    protected void notifyWifiConnectedChanged(final boolean connected) {
        final Listener current = listener;
        if (current != null) {
            SddExecutor.execute(() -> current.onWifiConnectedChanged(connected));
        }
    }

    protected void notifyDevicesChanged(final List<Device> devices) {
        final Listener current = listener;
        if (current != null) {
            SddExecutor.execute(() -> current.onDevicesChanged(devices));
        }
    }

    // region Connection

    /**
     * Connects to the hub at its hotspot address and opens a session. The cancellable may be null.
     */
    public abstract SddCancellable connect(SddCallback<HotspotConnection> callback);

    public abstract void disconnect(SddCallback<HotspotConnection> callback);

    public abstract HotspotConnectionState getConnectionState();

    /**
     * Whether the phone is on Wi-Fi.
     */
    public abstract boolean getWifiConnected();

    public abstract String getHubId();

    /**
     * Moves the hub onto the named Wi-Fi network; progress carries ConnectToWifiProgressData.
     */
    public abstract void connectToWifi(String ssid, String password, SddCallback<Void> callback);

    /**
     * Moves the hub back onto a network it has saved.
     */
    public abstract void reconnectToWifi(String ssid, SddCallback<Void> callback);
    // endregion

    // region Admin user

    public abstract void getAdminUserSetup(SddCallback<Boolean> callback);

    public abstract void createAdminUser(String userName, String hubPassphrase, String successUrl, boolean isAgreed, SddCallback<User> callback);

    public abstract void getAdminUserRecoveryEnabled(String hubUserId, SddCallback<Boolean> callback);

    public abstract void getAdminUserRecoveryQuestion(String hubUserName, String hubAnswer, SddCallback<String> callback);

    public abstract void checkAdminUserRecoveryAnswer(String hubUserName, String hubUserId, String submittedAnswer, SddCallback<Boolean> callback);

    public abstract void recoverAdminUser(String hubUserName, String hubAnswer, String newPassword, String successUrl, SddCallback<User> callback);

    public abstract void recoverAdminPhone(String adminUserId, String newSecret, SddCallback<User> callback);

    public abstract void setMyUserPasswordRecovery(String hubAnswer, String hubPassphrase, String successUrl, SddCallback<User> callback);

    public abstract void resetMyUserPasswordRecovery(SddCallback<User> callback);
    // endregion

    // region Hub

    public abstract void getHubInfo(SddCallback<HubInfo> callback);

    public abstract void setHubInfoName(String name, SddCallback<HubInfo> callback);

    public abstract void setHubInfoTimeZone(TimeZone timeZone, SddCallback<HubInfo> callback);

    public abstract void getHubWifiDiagnostics(SddCallback<List<WifiDiagnostic>> callback);

    public abstract void getNearbyWifiNetworks(SddCallback<List<WifiNetwork>> callback);
    // endregion

    // region Devices

    public abstract void getDevices(SddCallback<List<Device>> callback);

    public abstract void getDevice(String deviceId, SddCallback<Device> callback);

    public abstract void getDeviceLogs(String deviceId, SddCallback<List<LogEntry>> callback);

    public abstract void sendDeviceCommand(String deviceId, int cmdGroup, SddCallback<Device> callback);

    public abstract void setDeviceName(String deviceId, String name, SddCallback<Device> callback);

    public abstract void setDeviceAdvancedParameter(String deviceId, DeviceAdvancedParameter param, SddCallback<DeviceAdvancedParameter> callback);

    public abstract void setDevicePartOpenPosition(String deviceId, int index, SddCallback<OpenerDevice> callback);

    public abstract void setDevicePartOpenAlias(String deviceId, int index, int iconId, SddCallback<OpenerDevice> callback);

    public abstract void startDeviceRegister(String vcode, SddCallback<OpenerDevice> callback);

    public abstract void startDeviceRefresh(String deviceId, SddCallback<Device> callback);

    public abstract SddCancellable startDeviceDeregister(String deviceId, SddCallback<Void> callback);

    public abstract void startDeviceForceDeregister(String deviceId, SddCallback<Void> callback);
    // endregion
}
