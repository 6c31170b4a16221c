/*
 * Connects to one hub over a LAN channel and a web channel, ranks them on every channel state
 * change, and sends every hub request on whichever channel is currently selected. Requests become
 * ChannelMessages that sendRequest stamps, checks and hands to the selected channel. Replies come
 * back through onMessageReceived, which finds the pending message in RequestRegistry and verifies
 * the signature, MAC and packet time before decrypting and completing it. Events pass the same
 * checks and are parsed with Gson into change notifications. Login, legacy credential migration
 * and logout change tokens in CredentialManager and then reload the credential entry into both
 * channels. Connection, authentication and selection changes reach listeners through a 22 ms
 * debounced notification.
 */
package com.cyrifen.client.sdk.network;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyrifen.client.sdk.AuthenticationState;
import com.cyrifen.client.sdk.AvailableState;
import com.cyrifen.client.sdk.CallbackAdapter;
import com.cyrifen.client.sdk.ConnectedState;
import com.cyrifen.client.sdk.HubConnection;
import com.cyrifen.client.sdk.HubConnectionState;
import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddCallback;
import com.cyrifen.client.sdk.SddCancellable;
import com.cyrifen.client.sdk.SddException;
import com.cyrifen.client.sdk.SddExecutor;
import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.api.CancelRequest;
import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.api.GsonProvider;
import com.cyrifen.client.sdk.api.LoginRequest;
import com.cyrifen.client.sdk.callback.RequestCallback;
import com.cyrifen.client.sdk.api.RequestRegistry;
import com.cyrifen.client.sdk.api.device.DeleteRemoteControlRequest;
import com.cyrifen.client.sdk.api.device.GetCameraSetupWifiInfoRequest;
import com.cyrifen.client.sdk.api.device.GetDeviceCycleTestRequest;
import com.cyrifen.client.sdk.api.device.GetDeviceLogsRequest;
import com.cyrifen.client.sdk.api.device.GetDeviceRequest;
import com.cyrifen.client.sdk.api.device.GetDevicesRequest;
import com.cyrifen.client.sdk.api.device.GetRemoteControlCodesetOptionsRequest;
import com.cyrifen.client.sdk.api.device.GetRemoteControlRequest;
import com.cyrifen.client.sdk.api.device.GetRemoteControlsRequest;
import com.cyrifen.client.sdk.api.device.ResetDeviceCycleTestRequest;
import com.cyrifen.client.sdk.api.device.SendDeviceCommandRequest;
import com.cyrifen.client.sdk.api.device.SetCameraAudioDetectionSettingsRequest;
import com.cyrifen.client.sdk.api.device.SetCameraChimeTypeRequest;
import com.cyrifen.client.sdk.api.device.SetCameraMotionDetectionSettingsRequest;
import com.cyrifen.client.sdk.api.device.SetCameraSDRecordingSettingsRequest;
import com.cyrifen.client.sdk.api.device.SetDeviceAdvancedAccessRequest;
import com.cyrifen.client.sdk.api.device.SetDeviceAdvancedParameterRequest;
import com.cyrifen.client.sdk.api.device.SetDeviceCycleTestActiveRequest;
import com.cyrifen.client.sdk.api.device.SetDeviceCycleTestProgressNotificationRequest;
import com.cyrifen.client.sdk.api.device.SetDeviceCycleTestWaitTimeRequest;
import com.cyrifen.client.sdk.api.device.SetDeviceNameRequest;
import com.cyrifen.client.sdk.api.device.SetDevicePairedCamerasRequest;
import com.cyrifen.client.sdk.api.device.SetDevicePartOpenAliasRequest;
import com.cyrifen.client.sdk.api.device.SetDevicePartOpenPositionRequest;
import com.cyrifen.client.sdk.api.device.SetMyDeviceOrderRequest;
import com.cyrifen.client.sdk.api.device.SetMyDeviceStyleRequest;
import com.cyrifen.client.sdk.api.device.SetRemoteControlUserRequest;
import com.cyrifen.client.sdk.api.device.StartCameraFormatSDCardRequest;
import com.cyrifen.client.sdk.api.device.StartCameraNetworkDiscoveryRequest;
import com.cyrifen.client.sdk.api.device.StartCameraRebootRequest;
import com.cyrifen.client.sdk.api.device.StartCameraRegisterRequest;
import com.cyrifen.client.sdk.api.device.StartDeviceDeregisterRequest;
import com.cyrifen.client.sdk.api.device.StartDeviceForceDeregisterRequest;
import com.cyrifen.client.sdk.api.device.StartDeviceRefreshRequest;
import com.cyrifen.client.sdk.api.device.StartDeviceRegisterRequest;
import com.cyrifen.client.sdk.api.device.StartRemoteControlCodesetRequest;
import com.cyrifen.client.sdk.api.hub.GetHubInfoRequest;
import com.cyrifen.client.sdk.api.hub.GetHubUpdateAvailableRequest;
import com.cyrifen.client.sdk.api.hub.GetHubWifiDiagnosticsRequest;
import com.cyrifen.client.sdk.api.hub.SetHubInfoNameRequest;
import com.cyrifen.client.sdk.api.hub.SetHubInfoTimeZoneRequest;
import com.cyrifen.client.sdk.api.hub.SetHubTestBehaviourRequest;
import com.cyrifen.client.sdk.api.hub.StartHubFactoryResetRequest;
import com.cyrifen.client.sdk.api.hub.StartHubUpdateRequest;
import com.cyrifen.client.sdk.api.integration.GetIntegrationInfoRequest;
import com.cyrifen.client.sdk.api.integration.alexa.CreateIntegrationAmazonAlexaAccountRequest;
import com.cyrifen.client.sdk.api.integration.alexa.DeleteIntegrationAmazonAlexaAccountRequest;
import com.cyrifen.client.sdk.api.integration.alexa.SetIntegrationAmazonAlexaAccountNameRequest;
import com.cyrifen.client.sdk.api.integration.alexa.SetIntegrationAmazonAlexaAccountPinRequest;
import com.cyrifen.client.sdk.api.integration.google.CreateIntegrationGoogleHomeAccountRequest;
import com.cyrifen.client.sdk.api.integration.google.DeleteIntegrationGoogleHomeAccountRequest;
import com.cyrifen.client.sdk.api.integration.google.SetIntegrationGoogleHomeAccountNameRequest;
import com.cyrifen.client.sdk.api.integration.google.SetIntegrationGoogleHomeAccountPinRequest;
import com.cyrifen.client.sdk.api.integration.google.SetIntegrationGoogleHomeAccountPinRequiredRequest;
import com.cyrifen.client.sdk.api.integration.lanapi.DeleteIntegrationLanApiAccountRequest;
import com.cyrifen.client.sdk.api.integration.lanapi.SetIntegrationLanApiEnabledRequest;
import com.cyrifen.client.sdk.api.integration.lanapi.SetIntegrationLanApiHttpAllowedRequest;
import com.cyrifen.client.sdk.api.integration.siri.SetIntegrationSiriShortcutsAccountEnabledRequest;
import com.cyrifen.client.sdk.api.notification.CreateNotificationPreferenceRequest;
import com.cyrifen.client.sdk.api.notification.DeleteNotificationPreferenceRequest;
import com.cyrifen.client.sdk.api.notification.DeleteNotificationPreferencesAllRequest;
import com.cyrifen.client.sdk.api.notification.GetMyNotificationHistoryRequest;
import com.cyrifen.client.sdk.api.notification.GetMyNotificationPreferenceRequest;
import com.cyrifen.client.sdk.api.notification.GetMyNotificationPreferencesRequest;
import com.cyrifen.client.sdk.api.notification.GetMyNotificationsSupportedRequest;
import com.cyrifen.client.sdk.api.notification.SetMyNotificationPreferenceRequest;
import com.cyrifen.client.sdk.api.notification.StartNotificationTestRequest;
import com.cyrifen.client.sdk.api.user.CreateAdminUserRequest;
import com.cyrifen.client.sdk.api.user.CreateUserPhoneRequest;
import com.cyrifen.client.sdk.api.user.CreateUserRequest;
import com.cyrifen.client.sdk.api.user.DeleteUserPhoneRequest;
import com.cyrifen.client.sdk.api.user.DeleteUserRequest;
import com.cyrifen.client.sdk.api.user.GetMyUserForgotPasswordRecoveryQuestionRequest;
import com.cyrifen.client.sdk.api.user.GetUserPhoneInviteTextRequest;
import com.cyrifen.client.sdk.api.user.GetUserPhoneRequest;
import com.cyrifen.client.sdk.api.user.GetUserPhonesRequest;
import com.cyrifen.client.sdk.api.user.GetUserRequest;
import com.cyrifen.client.sdk.api.user.GetUsersRequest;
import com.cyrifen.client.sdk.api.user.ResetMyUserPasswordRecoveryRequest;
import com.cyrifen.client.sdk.api.user.ResetUserPasswordRequest;
import com.cyrifen.client.sdk.api.user.SendUserPhoneInviteEmailRequest;
import com.cyrifen.client.sdk.api.user.SetMyUserPasswordRecoveryRequest;
import com.cyrifen.client.sdk.api.user.SetMyUserPasswordRequest;
import com.cyrifen.client.sdk.api.user.SetMyUserPhonePushConfigurationRequest;
import com.cyrifen.client.sdk.api.user.SetUserAdminRequest;
import com.cyrifen.client.sdk.api.user.SetUserDevicePermissionsRequest;
import com.cyrifen.client.sdk.api.user.SetUserEmailRequest;
import com.cyrifen.client.sdk.api.user.SetUserEnabledRequest;
import com.cyrifen.client.sdk.api.user.SetUserNameRequest;
import com.cyrifen.client.sdk.api.user.SetUserPhoneEnabledRequest;
import com.cyrifen.client.sdk.api.user.SetUserPhoneNameRequest;
import com.cyrifen.client.sdk.api.user.SetUserTimePermissionsRequest;
import com.cyrifen.client.sdk.api.user.StartMyUserAccessRequest;
import com.cyrifen.client.sdk.api.user.StartMyUserForgotPasswordRecoveryRequest;
import com.cyrifen.client.sdk.hotspot.ClientConfig;
import com.cyrifen.client.sdk.hotspot.Clock;
import com.cyrifen.client.sdk.hotspot.ConnectRequest;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.LegacyCredentialMigrator;
import com.cyrifen.client.sdk.hotspot.Session;
import com.cyrifen.client.sdk.hotspot.SessionManager;
import com.cyrifen.client.sdk.credentials.Credentials;
import com.cyrifen.client.sdk.d.hubrequest.HubRequest;
import com.cyrifen.client.sdk.d.hubrequest.UpdateHubRequest;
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
import com.cyrifen.client.sdk.packet.HubEvent;
import com.cyrifen.client.sdk.packet.HubPacket;
import com.cyrifen.client.sdk.packet.LoginResponse;
import com.cyrifen.client.sdk.rsa.AesUtil;
import com.cyrifen.client.sdk.rsa.CredentialEntry;
import com.cyrifen.client.sdk.rsa.CredentialManager;

import java.lang.reflect.Type;
import java.time.Duration;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;

/**
 * The channels report back through the ChannelListener methods at the end of the class. A state
 * change re-runs channel selection, a channel error from the selected channel may clear the
 * session or resync, and an incoming message is routed to a pending request or to event handling.
 */
public class NetworkHubConnection extends HubConnection implements BaseChannel.ChannelListener {

	private static final String TAG = "NetworkHubConnection";
	
	/**
	 * Passed to ConnectRequest when the legacy firmware update opens its session.
	 */
	private static final int KIND_SINGLE = 1;
	private static final int KIND_PAIR = 2;
	
	private static final int LEVEL_LOW = 1;
	private static final int LEVEL_MEDIUM = 3;
	private static final int LEVEL_HIGH = 4;
	private static final int LEVEL_MAX = 5;
	
	private static final int PHASE_INIT = 6;
	private static final int PHASE_READY = 7;
	private static final int PHASE_DONE = 8;
	
	private final LanChannel lanChannel;
	private final WebChannel webChannel;
	private final BaseChannel[] channels;
	/**
	 * Target of every sendOnChannel call and the source of the overall available and connected
	 * state in getConnectionState. Only the constructor and updateChannels assign it, and both
	 * take it from the channels, so it is never null.
	 */
	private BaseChannel selectedChannel;
	/**
	 * True while the caller wants a connection; updateChannels connects or disconnects channels
	 * only while it is set.
	 */
	private boolean connecting = false;
	
	/**
	 * Clock.now() value stamped by getDevices. After a channel connects, updateChannels waits 800
	 * ms and refreshes devices only if no getDevices call was stamped in the 800 ms before that
	 * check.
	 */
	private long lastDevicesTime = 0;
	
	private final String hubId;
	/**
	 * Shared by signature, MAC and decrypt checks for both responses and events. It is
	 * package-visible and may be null, which computeAuthState and the user and phone getters test
	 * for. Replace it through setCredentials so that both channels see the same entry.
	 */
	CredentialEntry credentials;

	/**
	 * Start of the availability poll that follows a legacy update, measured on the
	 * elapsed-realtime clock so that wall-clock changes do not shorten or stretch the 90 s limit.
	 */
	private long pollStartTime;
	/**
	 * Non-null while the availability poll runs. startAvailabilityPoll and startHubUpdateLegacy
	 * refuse with 66 while it is set, and stopAvailabilityPoll clears it.
	 */
	private ScheduledFuture<?> pollTask;

	/**
	 * Start of the post-update poll that startHubUpdate begins; compared against 90000 ms on each
	 * tick.
	 */
	private long updateStartTime;
	/**
	 * Non-null while update polling runs, so a second startUpdatePolling fails with 66 instead of
	 * scheduling a second task.
	 */
	private ScheduledFuture<?> updateTask;
	
	/**
	 * Pending debounced state notification. Each scheduleStateNotify cancels it and replaces it,
	 * so only the last request in a burst fires.
	 */
	private ScheduledFuture<?> stateNotifyTask = null;

	/**
	 * Parses event payloads in handleEvent into the model types each event type carries.
	 */
	private Gson gson = GsonProvider.create();
	/**
	 * Set by login before it sends anything and cleared on every completion path of
	 * loginWithPassword and migrateLegacyLogin. While it is set, computeAuthState reports
	 * AUTHENTICATING and login refuses a second attempt with 66.
	 */
	private boolean authenticating = false;
	
	/**
	 * Reads this hub's stored credentials once and gives the same entry to both channels. Each
	 * channel gets this as its listener before the channels field is assigned, which is why
	 * updateChannels returns early when channels is still null.
	 */
	public NetworkHubConnection(String hubId) {
		this.hubId = hubId;
		credentials = CredentialManager.getInstance().getCredentials(hubId);

		lanChannel = new LanChannel(hubId, credentials, this);
		webChannel = new WebChannel(hubId, credentials, this);
		// Array order is the preference order. Ranking ties keep the earlier channel, and
		// updateChannels connects channels before the selected one and disconnects those after
		// it. Selecting the web channel therefore still brings LAN up when it is available, while
		// selecting LAN drops the web channel.
		channels = new BaseChannel[] { lanChannel, webChannel };

		// LAN stays selected until the first channel state change lets updateChannels rank both.
		selectedChannel = lanChannel;
	}
	
	/**
	 * Copies the seven fields of a response packet. Gson's JsonObject.get returns null for an
	 * absent key, so a packet missing any of these keys throws a NullPointerException out of
	 * onMessageReceived. A JSON null value throws from getAsString instead.
	 */
	private HubPacket parsePacket(JsonObject jsonObject) {
		HubPacket hubPacket = new HubPacket();
		hubPacket.hubId = jsonObject.get("hubId").getAsString();
		hubPacket.phoneId = jsonObject.get("phoneId").getAsString();
		hubPacket.requestId = jsonObject.get("requestId").getAsString();
		hubPacket.response = jsonObject.get("response").getAsString();
		hubPacket.time = jsonObject.get("time").getAsLong();
		hubPacket.signature = jsonObject.get("signature").getAsString();
		hubPacket.mac = jsonObject.get("mac").getAsString();
		return hubPacket;
	}
	
	/**
	 * Every credential change, whether from a reload, a migration or a token update, goes through
	 * here so that the LAN and web channels never sign or verify with different entries.
	 */
	private void setCredentials(CredentialEntry credentials) {
		this.credentials = credentials;
		lanChannel.setCredentials(credentials);
		webChannel.setCredentials(credentials);
	}

    /**
     * Connects the selected channel only; updateChannels handles the other channel once
     * connecting is set. An available channel must also be authenticated, else 33.
     * LEGACY_FIRMWARE_ONLY gives 68, any other unavailable state 67, and an unexpected exception
     * 1. connecting stays true after success.
     */
    private void startConnect(final CallbackAdapter<HubConnection> callback) {
        try {
            Logger.d("NetworkHubConnection-" + hubId, "startConnect()");
            // Only the selected channel is examined. The other channel does not count here even
            // when it is available.
            if (selectedChannel.isAvailable()) {
                Logger.d("NetworkHubConnection-" + hubId, "startConnect() isAvailable");
                // computeAuthState also returns AUTHENTICATED for a legacy-only hub that has no
                // credential entry but does have a saved password, so that case passes this check.
                if (computeAuthState() != AuthenticationState.AUTHENTICATED) {
                    Logger.d("NetworkHubConnection-" + hubId, "startConnect() AUTHENTICATION FAILURE");
                    callback.onError(33);
                    return;
                }

                // Set before connect so state changes raised during the connect already see it in
                // updateChannels.
                connecting = true;

                Logger.d("NetworkHubConnection-" + hubId, "startConnect() calling channel.connect on "
                        + (selectedChannel == lanChannel ? "LAN" : "WEB"));

                // onConnected completes the caller's callback but leaves connecting set, so later
                // state changes keep bringing up the preferred channels in updateChannels.
                selectedChannel.connect(new BaseChannel.ConnectCallback() {
                    @Override
                    public void onConnected() {
                        callback.onSuccess(NetworkHubConnection.this);
                    }

                    @Override
                    public void onError(int error) {
                        // Clearing the flag stops updateChannels from connecting channels again
                        // after a failed connect.
                        connecting = false;
                        // A 33 from the connect clears the stored token, just as a 33 reported by
                        // onChannelError or by a failed response does.
                        if (error == 33)
                            clearSession();
                        callback.onError(error);
                    }
                });
            } else if (selectedChannel.getAvailableState() == AvailableState.LEGACY_FIRMWARE_ONLY) {
                Logger.d("NetworkHubConnection-" + hubId, "startConnect() LEGACY FIRMWARE ONLY");
                callback.onError(68);
            } else {
                Logger.d("NetworkHubConnection-" + hubId, "startConnect() NOT AVAILABLE");
                callback.onError(67);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            callback.onError(1);
        }
    }

    /**
     * Sends the legacy firmware update over an already open session. On error 1 or 72 it retries
     * on the same session after 5000 ms while remaining is above zero. startHubUpdateLegacy passes
     * 4, so there are up to five attempts: 4, 3, 2, 1, 0. An error on the attempt with 0 left is
     * reported as 2210. The session is closed only on success or on the final error, because
     * retries reuse it.
     */
    private void sendWithRetry(final Session session, final int remaining, final CallbackAdapter callback) {
        HubRequest<String> request = new UpdateHubRequest();
        request.setCallback(new RequestCallback<String>() {
            @Override
            public void onProgress(int errorCode, Object data) {
                // The request's own progress code and data are dropped. The caller always sees
                // progress 1 while the request runs and 2 once it succeeds.
                callback.onProgress(1, null);
            }

            @Override
            public void onSuccess(String value) {
                callback.onProgress(2, null);
                // Success here is only progress. The caller's final onSuccess or onError comes
                // from the availability poll once the hub comes back or 90 s pass.
                startAvailabilityPoll(callback);
                if (session != null)
                    session.close();
            }

            @Override
            public void onError(int error) {
                // Only these two codes are retried. Any other error is passed through unchanged
                // and the session is closed at once.
                if (error == 1 || error == 72) {
                    if (remaining > 0) {
                        SdkUtils.schedule(new Runnable() {
                            @Override
                            public void run() {
                                sendWithRetry(session, remaining - 1, callback);
                            }
                        }, 5000);
                        return;
                    }
                    error = 2210;
                }
                callback.onError(error);
                if (session != null)
                    session.close();
            }
        });
        request.setTransport(session);
        request.execute();
    }

	/**
	 * Checks a reply in a fixed order: signature, the literal INVALID MAC, the MAC match (unless
	 * the message opts out), the clock window, and then decryption. Each failure calls msg.fail
	 * and returns, so a later check never runs on a rejected packet. After this method returns,
	 * onMessageReceived reacts to the failure code.
	 */
	private void handleResponse(BaseChannel channel, ChannelMessage msg, HubPacket hubPacket) {
		// The signed text joins five fields with colons, with null requestId or response replaced
		// by an empty string. Example: hub H, phone P, time 1000, request r1, response abc gives
		// H:P:1000:r1:abc.
		String data = String.format("%s:%s:%s:%s:%s",
				hubPacket.hubId,
				hubPacket.phoneId,
				Long.toString(hubPacket.time),
                hubPacket.requestId != null ? hubPacket.requestId : "",
				hubPacket.response != null ? hubPacket.response : "");
		
		// A signature mismatch fails with 33, which makes onMessageReceived clear the stored
		// token.
		if (!credentials.verifySignature(data, hubPacket.signature)) {
			msg.fail(33);
			return;
		}
		
		// reject the response in the case of an INVALID mac
		if ("INVALID".equals(hubPacket.mac)) {
			// A MAC of exactly INVALID is rejected even for messages whose requiresMac is false,
			// because this check comes first.
			Logger.d(TAG, "Message authentication error (INVALID) for requestId=" + hubPacket.requestId);
            msg.fail(33);
			return;
		}
		
		// verify the mac unless the request skips it
		if (msg.requiresMac()) {
			// verifyMac uses the same joined text as the signature, so both cover the same five
			// fields.
			if (!credentials.verifyMac(data, hubPacket.mac)) {
				Logger.d(TAG, "Message authentication error (MISMATCH) for requestId=" + hubPacket.requestId);
                msg.fail(33);
				return;
			}
		} else {
			Logger.d(TAG, "Skipping MAC verification for requestId=" + hubPacket.requestId);
		}
		
		// Runs only after the packet is authenticated, so a 59 means an authentic packet outside
		// the time window. onMessageReceived resyncs the channel for it instead of clearing the
		// session.
		if (!isClockInSync(channel, hubPacket.time)) {
			Logger.d(TAG, "validatePacketTime() Clock sync error for requestId=" + hubPacket.requestId);
            msg.fail(59);
			return;
		}

		try {
			// The same time string that was signed is passed to decrypt with the encrypted
			// response. A decrypt failure fails with 33 like the other authentication checks.
			String raw = credentials.decrypt(Long.toString(hubPacket.time), hubPacket.response);
			msg.onResponse(raw);
		} catch (AesUtil.AesException ex) {
			Logger.d(TAG, "Decryption error for requestId=" + hubPacket.requestId);
            msg.fail(33);
		}
	}

	/**
	 * Has no checks of its own. sendRequest checks network activity and the connection first,
	 * loginWithPassword checks only network activity, and startHubUpdate calls it with no check.
	 */
	private void sendOnChannel(ChannelMessage msg) {
		selectedChannel.send(msg);
	}
	
	/**
	 * Every API method funnels through here. The callback is wrapped and the hub id stamped before
	 * the checks, so an early failure reaches the caller through message.fail like any hub-side
	 * error.
	 */
	private void sendRequest(ChannelMessage message, SddCallback<?> callback) {
		message.setCallback(new CallbackAdapter(callback));
		message.setHubId(hubId);

        // -1 means the message was sent. A disabled network is tested first, so an offline app
        // with no connection gets 56 rather than 30.
        int error = -1;
		if (!SddSdk.getInstance().isNetworkActivityEnabled())
			error = 56;
		else if (isHubConnected())
			sendOnChannel(message);
		else
			error = 30;
		
		if (error != -1)
			message.fail(error);
	}
	
	/**
	 * Sends a LoginRequest built from the password, the stored login key and the inverse of
	 * rememberMe. On success the returned key is stored, as a permanent token when rememberMe is
	 * set and as a temporary token with expiresIn otherwise, and then loaded into both channels.
	 * Failures before the send report -1, and failures while storing the key report 1. Every path
	 * clears authenticating.
	 */
	private void loginWithPassword(final String password, final boolean rememberMe, final CallbackAdapter<HubConnection> callback) {
		try {
			String loginKey = credentials.getLoginKey();
            // The login is sent without checking that the channel is connected, because
            // authenticating is how a hub becomes connectable.
            final ChannelMessage<LoginResponse> msg = new LoginRequest(password, loginKey, !rememberMe);
            msg.setCallback(new RequestCallback<LoginResponse>() {
                
                @Override
                public void onError(int error) {
                    setAuthenticating(false);
                    callback.onError(error);

                    // Polling started for the login reply is stopped again unless the web channel
                    // has connected meanwhile.
                    if (webChannel.getConnectedState() == ConnectedState.NOT_CONNECTED)
                        webChannel.stopPolling();
                }
                
                @Override
                public void onSuccess(LoginResponse value) {
                    // Note: Authenticating flag will remain true until we have successfully updated credentials
                    try {

                        if (webChannel.getConnectedState() == ConnectedState.NOT_CONNECTED)
                            webChannel.stopPolling();

                        if (rememberMe) {
                            CredentialManager.getInstance().setToken(getHubId(), value.key);
                        } else {
                            CredentialManager.getInstance().storeTemporaryToken(getHubId(), value.key, value.expiresIn);
                        }
                        // The credentials are reloaded before authenticating is cleared. The state
                        // notify scheduled by setAuthenticating therefore reports the new
                        // credentials rather than the old ones.
                        reloadCredentials();

                        setAuthenticating(false);
                        callback.onSuccess(NetworkHubConnection.this);
                    } catch (Exception e) {
                        setAuthenticating(false);
                        callback.onError(1);
                    }
                }

                @Override
                public void onProgress(int errorCode, Object data) {}
            });
			if (!SddSdk.getInstance().isNetworkActivityEnabled())
				msg.fail(56);
			else {
				sendOnChannel(msg);
				// When the web channel carries the login, its polling starts right after the send.
				// Both reply handlers stop it again if the channel is still not connected.
				if (selectedChannel == webChannel)
					webChannel.startPolling();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			setAuthenticating(false);
			callback.onError(-1);
		}
	}
	
	/**
	 * Even when the value is unchanged, it is stored and a state notification is scheduled. The
	 * abort message is only logged.
	 */
	private void setAuthenticating(boolean newValue) {
        Logger.d(TAG, "setAuthenticating() - " + newValue);
		if (newValue == authenticating)
			Logger.d(TAG, "setAuthenticating() - aborting. Already " + newValue);
		authenticating = newValue;
		scheduleStateNotify();
	}

	/**
	 * The windows are asymmetric and the bounds exclusive. A packet older than the channel's clock
	 * is accepted up to 16000 ms on LAN and 20000 ms on web; a packet from the future up to 8000
	 * ms on LAN and 10000 ms on web. Example on LAN with now 100000: a packet time of 85000 gives
	 * a difference of 15000 and passes, while 108000 gives exactly 8000 and fails. A null channel
	 * always fails.
	 */
	private boolean isClockInSync(BaseChannel channel, long packetTime) {
		if (channel == null)
			return false;
		
		// Each channel supplies its own notion of current time, so the same packet time can pass
		// on one channel and fail on the other.
		long now = channel.getCurrentTime();
		
		if (now >= packetTime) {
			long diff = now - packetTime;
			if (channel instanceof LanChannel)
				return (diff < 16000);
			else
				return (diff < 20000);
		} else {
			long diff = packetTime - now;
			if (channel instanceof LanChannel)
				return (diff < 8000);
			else
				return (diff < 10000);
		}
	}
	
	/**
	 * a wins if either its connection rank or its availability rank is higher. On a tie in both, b
	 * is kept, which in updateChannels is the earlier channel.
	 */
	private static boolean isBetterChannel(BaseChannel a, BaseChannel b) {
		// The two ranks are compared separately, not combined. Example: LAN connected but
		// NOT_AVAILABLE (3, 1) against web not connected but AVAILABLE (1, 4). Web's availability
		// 4 beats 1, so web wins even though LAN ranks higher on connection.
		return connectionRank(a) > connectionRank(b) || availabilityRank(a) > availabilityRank(b);
	}
	
	/**
	 * Used only to build log text.
	 */
	private static String channelName(BaseChannel channel) {
		if (channel == null)
			return "NULL";
		else if (channel instanceof LanChannel)
			return "LAN";
		else if (channel instanceof WebChannel)
			return "WEB";
		else
			return "UNKNOWN";
	}
	
	/**
	 * Watches for the hub to finish an update. Ticks start 15000 ms after scheduling and repeat
	 * every 5000 ms. On a connected tick it asks whether an update is still available and finishes
	 * with success when the answer is null. Errors from that query are ignored, so the next tick
	 * asks again. Once more than 90000 ms have passed it reports 2 and stops, which on schedule is
	 * the tick at about 95 s.
	 */
	private void startUpdatePolling(final CallbackAdapter<String> callback) {
		if (updateTask != null) {
            callback.onError(66);
			return;
		}

		updateStartTime = SystemClock.elapsedRealtime();
		updateTask = SdkUtils.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				if (SystemClock.elapsedRealtime() - updateStartTime > 90000) {
					callback.onError(2);
					stopUpdatePolling();
				} else if (getConnectionState().connectedState == ConnectedState.CONNECTED) {
					// A non-null answer leaves polling running. Only a null result ends it with
					// success.
					getHubUpdateAvailable(new SddCallback() {
                        public void onResult(String val) {
                            if (val == null) {
                                callback.onSuccess(null);
                                stopUpdatePolling();
                            }
                        }

                        @Override
                        public void onError(int error) {}

                        @Override
                        public void onSuccess(Object val) {
                            onResult((String) val);
                        }
                    });
				} else if (getConnectionState().connectedState == ConnectedState.NOT_CONNECTED
                        && getConnectionState().availableState == AvailableState.AVAILABLE
                        && getConnectionState().authenticationState == AuthenticationState.AUTHENTICATED) {
					// The hub drops off during an update. When it is reachable and authenticated
					// again, a tick starts a reconnect with a no-op callback, and a later tick
					// does the query once the connection is up.
					connect(new SddCallback() {
                        public void onResult(HubConnection hub) {}

                        @Override
                        public void onError(int error) {}

                        @Override
                        public void onSuccess(Object value) {
                            onResult((HubConnection) value);
                        }
                    });
				}
			}
		}, 15000, 5000);
	}
	
	/**
	 * Each handled type number maps to one payload shape: 1 a user list, 5 a device list, 6
	 * integration info, 7 a remote control list, 8 the current user and 3 hub info. Any other type
	 * is silently ignored. The payload is a JSON string nested inside the event, so it is parsed a
	 * second time here.
	 */
	private void handleEvent(String data) {
		HubEvent event = gson.fromJson(data, HubEvent.class);
		switch (event.type) {
			case 1: {
				Type collectionType = new TypeToken<List<User>>(){}.getType();
				notifyUsersChanged(gson.fromJson(event.data, collectionType));
				break;
			} 
			
			case 5: {
				Type collectionType = new TypeToken<List<Device>>(){}.getType();
				notifyDevicesChanged(gson.fromJson(event.data, collectionType));
				break;
			}
			
			case 6: {
				Type collectionType = new TypeToken<IntegrationInfo>(){}.getType();
				notifyIntegrationInfoChanged(gson.fromJson(event.data, collectionType));
				break;
			}
			
			case 7: {
				Type collectionType = new TypeToken<List<RemoteControl>>(){}.getType();
				notifyRemoteControlsChanged(gson.fromJson(event.data, collectionType));
				break;
			}
			
			case 8: {
				Type collectionType = new TypeToken<User>(){}.getType();
				notifyCurrentUserChanged(gson.fromJson(event.data, collectionType));
				break;
			}
			
			case 3: {
				Type collectionType = new TypeToken<HubInfo>(){}.getType();
				notifyHubInfoChanged(gson.fromJson(event.data, collectionType));
				break;
			}
		}
	}

	/**
	 * Converts legacy stored login data into a credential entry, then logs in with the password
	 * over the normal path. The LAN host is passed only when LAN is available, and null otherwise.
	 * Migration success installs the new credentials first, so loginWithPassword reads the
	 * migrated login key.
	 */
	private void migrateLegacyLogin(final String password, final boolean rememberMe, final CallbackAdapter<HubConnection> callback) {
        Logger.d(TAG, "login - migrating credentials");
        try {
            String host = null;
            if (lanChannel.isAvailable())
                host = lanChannel.getHost();

            final LegacyCredentialMigrator migrator =
                    new LegacyCredentialMigrator(getHubId(), password, host, new LegacyCredentialMigrator.MigrationListener() {
                        @Override
                        public void onSuccess(CredentialEntry credentials) {
                            setCredentials(credentials);
                            // authenticating stays set through this hand-off. loginWithPassword
                            // clears it on every one of its completion paths.
                            loginWithPassword(password, rememberMe, callback);
                        }

                        @Override
                        public void onError(int code) {
                            setAuthenticating(false);
                            callback.onError(code);
                        }
                    });
            migrator.start();
        } catch (final SddException ex) {
            // A setup failure is posted through SddExecutor rather than reported inline. Callers
            // then get their error the same way as when the migrator itself fails later.
            SddExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    setAuthenticating(false);
                    callback.onError(ex.getErrorCode());
                }
            });
        }
	}
	
	/**
	 * CONNECTED ranks 3, CONNECTING 2 and NOT_CONNECTED 1. Any other value ranks 0, below all of
	 * them.
	 */
	private static int connectionRank(BaseChannel channel) {
		switch (channel.getConnectedState()) {
			case CONNECTED: return 3;
			case CONNECTING: return 2;
			case NOT_CONNECTED: return 1;
		}
		return 0;
	}
	
	/**
	 * Waits for the selected channel to report AVAILABLE after a legacy update. The first check
	 * runs at 5000 ms and then every 5000 ms. It is synchronized with stopAvailabilityPoll, so
	 * start and stop cannot interleave on pollTask.
	 */
	private synchronized void startAvailabilityPoll(final CallbackAdapter<String> callback) {
		if (pollTask != null) {
			callback.onError(66);
			return;
		}

		pollStartTime = SystemClock.elapsedRealtime();
		pollTask = SdkUtils.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				// Past 90000 ms the poll reports 2. Both the timeout and the success branches fall
				// through to stop the task, while the plain return keeps it scheduled.
				if (SystemClock.elapsedRealtime() - pollStartTime > 90000) {
					callback.onError(2);
				} else if (selectedChannel.getAvailableState() == AvailableState.AVAILABLE) {
					callback.onSuccess(null);
				} else
					return;

				stopAvailabilityPoll();
			}
		}, 5000, 5000);
	}
	
	/**
	 * AVAILABLE ranks 4, LEGACY_FIRMWARE_ONLY 3, DISCOVERING 2 and NOT_AVAILABLE 1. Any other
	 * value ranks 0.
	 */
	private static int availabilityRank(BaseChannel channel) {
		switch (channel.getAvailableState()) {
			case AVAILABLE: return 4;
			case LEGACY_FIRMWARE_ONLY: return 3;
			case DISCOVERING: return 2;
			case NOT_AVAILABLE: return 1;
		}
		return 0;
	}
	
	/**
	 * A present but invalid entry counts as no credentials, so computeAuthState moves on to its
	 * legacy checks only when the entry is null.
	 */
	private boolean hasCredentials() {
		return (credentials != null && credentials.isValid());
	}

	/**
	 * The user pin from the credentials is what the "My" and integration requests pass as the
	 * current user. It is null when there are no credentials.
	 */
	private String getUserName() {
		return credentials != null ? credentials.getUserPin() : null;
	}

	private String getPhoneId() {
		return credentials != null ? credentials.getPhoneId() : null;
	}
	
	/**
	 * Ends the session after an authentication failure. The token is removed, the credentials are
	 * reloaded without it, listeners are told, and this hub's entries in RequestRegistry are
	 * cleared. Exceptions are printed and swallowed, so callers carry on whichever step failed.
	 */
	private void clearSession() {
        try {
            CredentialManager.getInstance().clearToken(hubId);
            reloadCredentials();
            scheduleStateNotify();
            // Registry clearing comes after the reload. By then, any reply that still arrives for
            // a cleared entry finds no message and is discarded in onMessageReceived.
            RequestRegistry.getInstance().clearHub(hubId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

    private void reloadCredentials() {
        setCredentials(CredentialManager.getInstance().getCredentials(getHubId()));
    }
	
	/**
	 * Disconnects both channels without callbacks and leaves connecting untouched. logout clears
	 * the flag itself before calling this.
	 */
	public void disconnect() {
		lanChannel.disconnect(null);
		webChannel.disconnect(null);
	}

	/**
	 * Reflects only the selected channel. A connected non-selected channel does not count, and
	 * sendRequest fails with 30 in that case.
	 */
	private boolean isHubConnected() {
		return getConnectionState().connectedState == ConnectedState.CONNECTED;
	}
	
	/**
	 * login uses this to refuse with 67. DISCOVERING and LEGACY_FIRMWARE_ONLY count as unavailable
	 * here.
	 */
	private boolean isAvailable() {
		return selectedChannel.getAvailableState() == AvailableState.AVAILABLE;
	}
	
	private void stopUpdatePolling() {
		if (updateTask != null) {
			// Interrupting is allowed because the poll calls this from inside its own tick when it
			// finishes.
			updateTask.cancel(true);
			updateTask = null;
		}
	}

	/**
	 * Synchronized with startAvailabilityPoll so a check of pollTask there cannot see a
	 * half-cleared task.
	 */
	private synchronized void stopAvailabilityPoll() {
		if (pollTask != null) {
			pollTask.cancel(true);
			pollTask = null;
		}
	}

	/**
	 * getDevices stamps lastDevicesTime and sends the request. Its result is pushed to device
	 * listeners, while errors and exceptions are dropped because this is a background refresh.
	 */
	private void refreshDevices() {
		try {
			getDevices(new SddCallback() {
				public void onResult(List<Device> devices) {
					try {
						notifyDevicesChanged(devices);
					} catch (Exception ex) {
					}
				}

                @Override
                public void onError(int error) {}

                @Override
                public void onSuccess(Object val) {
                    onResult((List<Device>) val);
                }
            });
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Re-ranks the channels on each channel state change and applies the connecting intent.
	 * Example with the array order LAN then web, LAN AVAILABLE and NOT_CONNECTED, web AVAILABLE
	 * and CONNECTED: web wins on connection rank and LAN is connected because it sits before web.
	 * On the next change both are connected and tie, so LAN is selected and web, now after the
	 * selected channel, is disconnected.
	 */
	private void updateChannels() {
		// channels is still null if a channel reports a state change while the constructor runs.
		if (channels == null)
			return;
		
		// Locking the array serializes selection, connects and disconnects when several channels
		// report changes from different threads.
		synchronized(channels) {
			Logger.e(TAG, "updateChannels() [current: " + channelName(selectedChannel) + "]");
			
			// best channel
			BaseChannel best = channels[0];
			// Only a strictly better channel replaces best, so on a full tie the earlier array
			// entry stays selected.
			for (int i = 1; i < channels.length; i++) {
				if (isBetterChannel(channels[i], best))
					best = channels[i];
			}
			
			if (selectedChannel != best) {
				Logger.d(TAG, "updateChannels NEW best: " + channelName(best));
				selectedChannel = best;
			}
			
			// While the selected channel is not available, nothing is connected or disconnected.
			if (!selectedChannel.isAvailable()) {
				Logger.d(TAG, "updateChannels NOTHING AVAILABLE");
				// Only NOT_AVAILABLE drops the intent to connect. DISCOVERING or
				// LEGACY_FIRMWARE_ONLY keep it, so the channel is connected as soon as it becomes
				// available.
				if (selectedChannel.getAvailableState() == AvailableState.NOT_AVAILABLE) {
					connecting = false;
				}
			} else if (connecting) {
				// connect available channels up to the selected one
				for (int i = 0; i < channels.length; i++) {
					// Channels that are CONNECTING or already connected are skipped, so repeated
					// state changes do not start duplicate connects.
					if (channels[i].isAvailable() && channels[i].getConnectedState() == ConnectedState.NOT_CONNECTED) {
						Logger.d(TAG, "updateChannels connect better channel: " + channelName(channels[i]));
						
						channels[i].connect(new BaseChannel.ConnectCallback() {
							@Override
							public void onConnected() {
								// The 800 ms delay lets a caller that reacts to the connection
								// fetch devices itself. The refresh runs only if no such
								// getDevices call was stamped within the last 800 ms.
								SdkUtils.schedule(new Runnable() {
									@Override
									public void run() {
										if (Clock.isPast(lastDevicesTime + 800)) {
											// devices have not been refreshed since connection
											refreshDevices();
										}
									}
								}, 800);
							}
							
							@Override
							public void onError(int error) {}
						});
					}
					
					// Channels later in the array than the selected one are never connected by
					// this loop.
					if (channels[i] == selectedChannel)
						break;
				}
					
				// disconnect worse channels
				if (selectedChannel.isConnected())
					for (int i = channels.length - 1; i >= 0; --i) {
						// Worse channels are dropped only once the selected channel is actually
						// connected, so a switch never leaves the hub with no connected channel
						// while the new one is still coming up.
						if (channels[i] == selectedChannel)
							break;
						if (channels[i].isConnected()) {
							Logger.d(TAG, "updateChannels disconnect worse channel: " + channelName(channels[i]));
							channels[i].disconnect(null);
						}
					}
			}

            // Runs on every call, including when nothing changed, so listeners always get a fresh
            // snapshot after a channel event.
            scheduleStateNotify();
		}
	}

    /**
     * Debounces state notifications. Each call cancels the pending one without interrupting it if
     * it has already started, and schedules a new run 22 ms later. Three calls within 10 ms
     * therefore give one notification about 22 ms after the last. The state is read when the task
     * runs, not when it was scheduled.
     */
    private synchronized void scheduleStateNotify() {
        if (stateNotifyTask != null) {
            stateNotifyTask.cancel(false);
            stateNotifyTask = null;
        }

        stateNotifyTask = SdkUtils.schedule(new Runnable() {
            @Override
            public void run() {
                stateNotifyTask = null;
                notifyConnectionStateChanged(getConnectionState());
            }
        }, 22);
    }

	/**
	 * Precedence: an in-flight login wins, then a valid credential entry, then a legacy-only hub
	 * with a saved password, and only when the entry is null. Everything else is
	 * NOT_AUTHENTICATED. A legacy hub whose entry exists but is invalid therefore reports
	 * NOT_AUTHENTICATED even with a saved password.
	 */
	private AuthenticationState computeAuthState() {
		if (authenticating)
			return AuthenticationState.AUTHENTICATING;
		if (hasCredentials())
			return AuthenticationState.AUTHENTICATED;
		
		if (credentials == null) {
			// if we don't have credentials but we do have a legacy user password stored then
			// we are considered authenticated (connecting migrates the stored login)
			if (CredentialManager.getInstance().isLegacyOnlyHub(hubId)) {
                Credentials credentialEntry = CredentialManager.getInstance().getLegacyCredentials(hubId);
                if (credentialEntry.hasUserPassword())
                    return AuthenticationState.AUTHENTICATED;
            }
		}
		
		return AuthenticationState.NOT_AUTHENTICATED;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// HubConnection
	/////////////////////////////////////////////////////////////////////////////
	
	public void cancelRequest(final String requestId) {
		// Goes through sendRequest, so a cancel is only sent while the selected channel is
		// connected and network activity is enabled. The caller gets no result, because acceptance
		// and rejection are only logged.
		sendRequest(new CancelRequest(requestId), new SddCallback() {
			
			public void onResult(Void envelope) {
				Logger.d(TAG, "Cancel accepted for requestId=" + requestId);
			}

            @Override
            public void onError(int error) {
                Logger.d(TAG, "Cancel rejected for requestId=" + requestId);
            }

            @Override
            public void onSuccess(Object value) {
                onResult((Void) value);
            }
        });
	}
	
	/**
	 * A legacy-only hub is migrated and logged in with its saved password (remembered, so a
	 * permanent token is stored) before the channel connect. A missing saved password surfaces as
	 * CredentialsException and is reported as 82. Other hubs go straight to startConnect.
	 */
	@Override
	public void connect(final SddCallback<HubConnection> callback) {
        Logger.d("NetworkHubConnection-" + hubId, "connect() ");
        final CallbackAdapter<HubConnection> adapter = new CallbackAdapter<>(callback);

		if (CredentialManager.getInstance().isLegacyOnlyHub(getHubId())) {
            Logger.d("NetworkHubConnection-" + hubId, "connect() legacy");
			try {
                Logger.d(TAG, "connect - legacy credentials migrating");
                String password = CredentialManager.getInstance().getLegacyCredentials(hubId).getUserPassword();
                // Both handlers are overridden, so the wrapped callback never sees the login
                // result. Migration success continues into startConnect, and only that step's
                // outcome reaches the caller through adapter.
                migrateLegacyLogin(password, true, new CallbackAdapter<HubConnection>(callback) {
                    @Override
                    public void onError(int error) {
                        adapter.onError(error);
                    }

                    @Override
                    public void onSuccess(HubConnection value) {
                        startConnect(adapter);
                    }
                });
            } catch (com.cyrifen.client.sdk.credentials.CredentialManager.CredentialsException ex) {
                Logger.d(TAG, "connect error - no saved password");
                adapter.onError(82);
            }
		} else {
			startConnect(adapter);
		}
	}

	@Override
	public void createAdminUser(String pin, SddCallback<User> callback) {
		sendRequest(new CreateAdminUserRequest(pin), callback);
	}

	@Override
	public void createIntegrationAmazonAlexaAccount(String id, String pin,
			SddCallback<IntegrationAccount> callback) {
		// The integration account requests in this group identify the acting user by the pin held
		// in the credentials.
		sendRequest(new CreateIntegrationAmazonAlexaAccountRequest(getUserName(), id, pin), callback);
	}

	@Override
	public void createIntegrationGoogleHomeAccount(String id, String pin,
			SddCallback<IntegrationAccount> callback) {
		sendRequest(new CreateIntegrationGoogleHomeAccountRequest(getUserName(), id, pin), callback);
	}

    /**
     * The shorter overloads fill the fields they do not take with null. All three build the same
     * request for the current user and phone.
     */
    @Override
    public void createNotificationPreference(int type, String who, SddCallback<NotificationPreference> callback) {
		sendRequest(new CreateNotificationPreferenceRequest(
		        getUserName(), getPhoneId(),
                type, who,
                null, null,
                null, null
                ), callback);
    }

    @Override
    public void createNotificationPreference(int type, String who, Duration minimumInterval,
                                             SddCallback<NotificationPreference> callback) {
        sendRequest(new CreateNotificationPreferenceRequest(
                getUserName(), getPhoneId(),
                type, who,
                minimumInterval, null,
                null, null
        ), callback);
    }

    @Override
	public void createNotificationPreference(int scope, String who, Duration minInterval, LocalTime timeStart, LocalTime timeEnd, List<Boolean> mask,
                                             SddCallback<NotificationPreference> callback) {
		sendRequest(new CreateNotificationPreferenceRequest(
                        getUserName(), getPhoneId(),
				        scope, who,
				        minInterval, timeStart,
				        timeEnd, mask
                ), callback);
	}

	@Override
	public void createUser(String pin, UserTimePermissions timePermissions, Map<String, UserDevicePermissions> devicePermissions,
			SddCallback<User> callback) {
		sendRequest(new CreateUserRequest(pin, timePermissions, devicePermissions), callback);
	}

	@Override
	public void createUserPhone(String pin, String phoneName, SddCallback<Phone> callback) {
		sendRequest(new CreateUserPhoneRequest(pin, phoneName), callback);
	}

	@Override
	public void deleteIntegrationAmazonAlexaAccount(String email,
			SddCallback<List<IntegrationAccount>> callback) {
		sendRequest(new DeleteIntegrationAmazonAlexaAccountRequest(getUserName(), email), callback);
	}

	@Override
	public void deleteIntegrationGoogleHomeAccount(String email,
			SddCallback<List<IntegrationAccount>> callback) {
		sendRequest(new DeleteIntegrationGoogleHomeAccountRequest(getUserName(), email), callback);
	}

	@Override
	public void deleteIntegrationLanApiAccount(String email,
			SddCallback<LanApiInfo> callback) {
		// Unlike most integration calls, the LAN API requests take no user pin.
		sendRequest(new DeleteIntegrationLanApiAccountRequest(email), callback);
	}

	@Override
	public void deleteNotificationPreference(int type, SddCallback<Void> callback) {
		sendRequest(new DeleteNotificationPreferenceRequest(
                getUserName(), getPhoneId(), type), callback);
	}

    @Override
    public void deleteNotificationPreferencesAll(SddCallback<Void> callback) {
        sendRequest(new DeleteNotificationPreferencesAllRequest(getUserName(), getPhoneId()), callback);
    }

    @Override
	public void deleteRemoteControl(int rid,
			SddCallback<List<RemoteControl>> callback) {
		sendRequest(new DeleteRemoteControlRequest(rid), callback);
	}

	@Override
	public void deleteUser(String pin, SddCallback<List<User>> callback) {
		sendRequest(new DeleteUserRequest(pin), callback);
	}

	@Override
	public void deleteUserPhone(String pin, String phoneId,
			SddCallback<List<Phone>> callback) {
		sendRequest(new DeleteUserPhoneRequest(pin, phoneId), callback);
	}

	/**
	 * connecting is cleared before the disconnect, so the state changes it raises do not make
	 * updateChannels reconnect. Only the selected channel is asked to disconnect here. The
	 * no-argument disconnect stops both.
	 */
	@Override
	public void disconnect(final SddCallback<HubConnection> callback) {
		final CallbackAdapter<HubConnection> adapter = new CallbackAdapter<>(callback);

		connecting = false;
		selectedChannel.disconnect(new BaseChannel.DisconnectCallback() {
			@Override
			public void onDisconnected() {
				adapter.onSuccess(NetworkHubConnection.this);
			}
			
			@Override
			public void onError(int error) {
				adapter.onError(error);
			}
		});
	}

	@Override
	public void getCameraSetupWifiInfo(SddCallback<String> callback) {
		sendRequest(new GetCameraSetupWifiInfoRequest(), callback);
	}

	/**
	 * Builds a new snapshot on each call. The overall available and connected states come from the
	 * selected channel, which is reported as 1 for LAN, 2 for web and 0 otherwise. Per-channel
	 * states are stored under the same 1 and 2 keys.
	 */
	@Override
	public HubConnectionState getConnectionState() {
		HubConnectionState state = new HubConnectionState();
		// Authentication is computed, not stored, so it reflects the authenticating flag and the
		// credentials at the moment of the call.
		state.authenticationState = computeAuthState();
		state.availableState = selectedChannel.getAvailableState();
		state.connectedState = selectedChannel.getConnectedState();
		state.selectedChannel = selectedChannel == lanChannel ?
                1 :
                (selectedChannel == webChannel ? 2 : 0);
		HashMap<Integer, HubConnectionState.ChannelState> channelStates = new HashMap<>();
		channelStates.put(1, new HubConnectionState.ChannelState(lanChannel));
		channelStates.put(2, new HubConnectionState.ChannelState(webChannel));
		state.channelStates = channelStates;
		return state;
	}

	@Override
	public void getDevice(String did, SddCallback<Device> callback) {
		sendRequest(new GetDeviceRequest(did), callback);
	}

	@Override
	public void getDeviceCycleTest(String did, SddCallback<CycleTest> callback) {
		sendRequest(new GetDeviceCycleTestRequest(did), callback);
	}

	@Override
	public void getDeviceLogs(String did, SddCallback<List<LogEntry>> callback) {
		sendRequest(new GetDeviceLogsRequest(did), callback);
	}

	/**
	 * lastDevicesTime is stamped before the send, even if the send then fails. That still
	 * suppresses the automatic refresh that follows a connect.
	 */
	@Override
	public void getDevices(SddCallback<List<Device>> callback) {
		lastDevicesTime = Clock.now();
		sendRequest(new GetDevicesRequest(), callback);
	}

	@Override
	public String getHubId() {
		return hubId;
	}

	@Override
	public void getHubInfo(SddCallback<HubInfo> callback) {
		sendRequest(new GetHubInfoRequest(), callback);
	}

	@Override
	public void getHubUpdateAvailable(SddCallback<String> callback) {
		sendRequest(new GetHubUpdateAvailableRequest(), callback);
	}

	@Override
	public void getHubWifiDiagnostics(SddCallback<List<WifiDiagnostic>> callback) {
		sendRequest(new GetHubWifiDiagnosticsRequest(), callback);
	}

	@Override
	public void getIntegrationInfo(SddCallback<IntegrationInfo> callback) {
		sendRequest(new GetIntegrationInfoRequest(getUserName()), callback);
	}

	@Override
	public void getMyNotificationHistory(SddCallback<List<NotificationLog>> callback) {
		sendRequest(new GetMyNotificationHistoryRequest(
                getUserName(), getPhoneId()), callback);
	}

    @Override
    public void getMyNotificationPreference(int type, SddCallback<NotificationPreference> callback) {
        sendRequest(new GetMyNotificationPreferenceRequest(
                getUserName(), getPhoneId(), type), callback);
    }

    @Override
	public void getMyNotificationPreferences(SddCallback<List<NotificationPreference>> callback) {
		sendRequest(new GetMyNotificationPreferencesRequest(getUserName(), getPhoneId()), callback);
	}

	@Override
	public void getMyNotificationsSupported(SddCallback<NotificationsSupported> callback) {
		sendRequest(new GetMyNotificationsSupportedRequest(getUserName(), getPhoneId()), callback);
	}

	/**
	 * The current user is fetched with the same request as getUser, using the pin held in the
	 * credentials.
	 */
	@Override
	public void getMyUser(SddCallback<User> callback) {
		sendRequest(new GetUserRequest(getUserName()), callback);
	}

	@Override
	public void getMyUserForgotPasswordRecoveryQuestion(
			SddCallback<String> callback) {
		sendRequest(new GetMyUserForgotPasswordRecoveryQuestionRequest(getUserName()), callback);
	}

	@Override
	public void getMyUserPhone(SddCallback<Phone> callback) {
		sendRequest(new GetUserPhoneRequest(getUserName(), getPhoneId()), callback);
	}

	@Override
	public void getRemoteControl(int rid, SddCallback<RemoteControl> callback) {
		sendRequest(new GetRemoteControlRequest(rid), callback);
	}

	@Override
	public void getRemoteControlCodesetOptions(
			SddCallback<Map<String, List<Integer>>> callback) {
		sendRequest(new GetRemoteControlCodesetOptionsRequest(), callback);
	}

	@Override
	public void getRemoteControls(SddCallback<List<RemoteControl>> callback) {
		sendRequest(new GetRemoteControlsRequest(), callback);
	}

	@Override
	public void getUser(String pin, SddCallback<User> callback) {
		sendRequest(new GetUserRequest(pin), callback);
	}

	@Override
	public void getUserPhone(String pin, String phoneId,
			SddCallback<Phone> callback) {
		sendRequest(new GetUserPhoneRequest(pin, phoneId), callback);
	}

	@Override
	public void getUserPhoneInviteText(String pin, String phoneId,
			SddCallback<String> callback) {
		sendRequest(new GetUserPhoneInviteTextRequest(pin, phoneId), callback);
	}

	@Override
	public void getUserPhones(String pin, SddCallback<List<Phone>> callback) {
		sendRequest(new GetUserPhonesRequest(pin), callback);
	}

	@Override
	public void getUsers(SddCallback<List<User>> callback) {
		sendRequest(new GetUsersRequest(), callback);
	}

	/**
	 * Synchronized so that two concurrent logins cannot both pass the authenticating check. Checks
	 * run in the order 56 (network activity off), 66 (login already running) and 67 (selected
	 * channel not AVAILABLE). authenticating is set before branching, and each branch clears it
	 * when it finishes.
	 */
	@Override
	public synchronized void login(final String password, final boolean rememberMe, final SddCallback<HubConnection> callback) {
		final CallbackAdapter<HubConnection> adapter = new CallbackAdapter<>(callback);

		if (!SddSdk.getInstance().isNetworkActivityEnabled())
			adapter.onError(56);
		else if (authenticating)
			adapter.onError(66);
		else if (!isAvailable())
			adapter.onError(67);
		else {
			setAuthenticating(true);
			
			if (CredentialManager.getInstance().isLegacyOnlyHub(getHubId())) {
				migrateLegacyLogin(password, rememberMe, adapter);
            } else
				loginWithPassword(password, rememberMe, adapter);
		}
	}
	
	/**
	 * A legacy hub's saved password is cleared and saved as well, so computeAuthState cannot fall
	 * back to it. The token is removed, credentials reloaded, connecting cleared and both channels
	 * disconnected before success is reported. An exception part way through gives 1, and the
	 * steps already done stay done.
	 */
	@Override
	public void logout(final SddCallback<HubConnection> callback) {
        final CallbackAdapter<HubConnection> adapter = new CallbackAdapter<>(callback);
        try {
			if (CredentialManager.getInstance().isLegacyOnlyHub(hubId)) {
                Credentials entry = CredentialManager.getInstance().getLegacyCredentials(hubId);
                entry.clearUserPassword();
                com.cyrifen.client.sdk.credentials.CredentialManager.saveCredentials(entry);
			}
			
			CredentialManager.getInstance().clearToken(getHubId());
            reloadCredentials();
			connecting = false;
			disconnect();
            scheduleStateNotify();
            adapter.onSuccess(NetworkHubConnection.this);
        } catch (Exception e) {
            e.printStackTrace();
			adapter.onError(1);
        }
	}

	@Override
	public void resetDeviceCycleTest(String did, SddCallback<CycleTest> callback) {
		sendRequest(new ResetDeviceCycleTestRequest(did), callback);
	}

	@Override
	public void resetMyUserPasswordRecovery(SddCallback<User> callback) {
		sendRequest(new ResetMyUserPasswordRecoveryRequest(getUserName()), callback);
	}

	@Override
	public void resetUserPassword(String pin, SddCallback<User> callback) {
		sendRequest(new ResetUserPasswordRequest(pin), callback);
	}

	@Override
	public void sendDeviceCommand(String deviceId, int command, String pin, SddCallback<Device> callback) {
		sendRequest(new SendDeviceCommandRequest(deviceId, command, pin), callback);
	}

	@Override
	public void sendUserPhoneInviteEmail(String pin, String phoneId,
			String email, SddCallback<String> callback) {
		sendRequest(new SendUserPhoneInviteEmailRequest(pin, phoneId, email), callback);
	}

	@Override
	public void setCameraAudioDetectionSettings(String deviceId, boolean enabled,
			int sensitivity, SddCallback<CameraDevice> callback) {
		sendRequest(new SetCameraAudioDetectionSettingsRequest(deviceId, enabled, sensitivity), callback);
	}

	@Override
	public void setCameraChimeType(String deviceId, int chimeType, SddCallback<CameraDevice> callback) {
		sendRequest(new SetCameraChimeTypeRequest(deviceId, chimeType), callback);
	}

	@Override
	public void setCameraMotionDetectionSettings(String deviceId, boolean enabled,
			int sensitivity, SddCallback<CameraDevice> callback) {
		sendRequest(new SetCameraMotionDetectionSettingsRequest(deviceId, enabled, sensitivity), callback);
	}

	@Override
	public void setCameraSDRecordingSettings(String deviceId,
			boolean enabledAtNight, boolean enabledByMotionDetection,
			SddCallback<CameraDevice> callback) {
		sendRequest(new SetCameraSDRecordingSettingsRequest(deviceId, enabledAtNight, enabledByMotionDetection), callback);
	}

	@Override
	public void setDeviceAdvancedAccess(String deviceId, DeviceAdvancedAccess advancedAccess,
			SddCallback<OpenerDevice> callback) {
		sendRequest(new SetDeviceAdvancedAccessRequest(deviceId, advancedAccess), callback);
	}

	@Override
	public void setDeviceAdvancedParameter(String deviceId, DeviceAdvancedParameter advancedParameter,
			SddCallback<DeviceAdvancedParameter> callback) {
		sendRequest(new SetDeviceAdvancedParameterRequest(deviceId, advancedParameter), callback);
	}

	@Override
	public void setDeviceCycleTestActive(String deviceId, boolean active,
			SddCallback<CycleTest> callback) {
		sendRequest(new SetDeviceCycleTestActiveRequest(deviceId, active), callback);
	}

	@Override
	public void setDeviceCycleTestProgressNotification(String deviceId, int email,
			SddCallback<CycleTest> callback) {
		sendRequest(new SetDeviceCycleTestProgressNotificationRequest(deviceId, email), callback);
	}

	@Override
	public void setDeviceCycleTestWaitTime(String deviceId, int seconds,
			SddCallback<CycleTest> callback) {
		sendRequest(new SetDeviceCycleTestWaitTimeRequest(deviceId, seconds), callback);
	}

	@Override
	public void setDeviceName(String deviceId, String name, SddCallback<Device> callback) {
		sendRequest(new SetDeviceNameRequest(deviceId, name), callback);
	}

	@Override
	public void setDevicePairedCameras(String deviceId, List<String> cameras, SddCallback<OpenerDevice> callback) {
		sendRequest(new SetDevicePairedCamerasRequest(deviceId, cameras), callback);
	}

	@Override
	public void setDevicePartOpenAlias(String deviceId, int id, int position, SddCallback<OpenerDevice> callback) {
		sendRequest(new SetDevicePartOpenAliasRequest(deviceId, id, position), callback);
	}

	@Override
	public void setDevicePartOpenPosition(String deviceId, int value, SddCallback<OpenerDevice> callback) {
		sendRequest(new SetDevicePartOpenPositionRequest(deviceId, value), callback);
	}

	@Override
	public void setHubInfoName(String name, SddCallback<HubInfo> callback) {
		sendRequest(new SetHubInfoNameRequest(name), callback);
	}

	@Override
	public void setHubInfoTimeZone(TimeZone timeZone,
			SddCallback<HubInfo> callback) {
		sendRequest(new SetHubInfoTimeZoneRequest(timeZone), callback);
	}

	@Override
	public void setHubTestBehaviour(int timeout, boolean simulatePause,
			boolean simulateResume,
			SddCallback<Void> callback) {
		sendRequest(new SetHubTestBehaviourRequest(timeout, simulatePause, simulateResume), callback);
	}

	@Override
	public void setIntegrationAmazonAlexaAccountName(String oldId, String newId,
			SddCallback<IntegrationAccount> callback) {
		sendRequest(new SetIntegrationAmazonAlexaAccountNameRequest(getUserName(), oldId, newId), callback);
	}

	@Override
	public void setIntegrationAmazonAlexaAccountPin(String id, String newPin,
			SddCallback<IntegrationAccount> callback) {
		sendRequest(new SetIntegrationAmazonAlexaAccountPinRequest(getUserName(), id, newPin), callback);
	}

	@Override
	public void setIntegrationGoogleHomeAccountName(String oldId, String newId,
			SddCallback<IntegrationAccount> callback) {
		sendRequest(new SetIntegrationGoogleHomeAccountNameRequest(getUserName(), oldId, newId), callback);
	}

	@Override
	public void setIntegrationGoogleHomeAccountPin(String id, String newPin,
			SddCallback<IntegrationAccount> callback) {
		sendRequest(new SetIntegrationGoogleHomeAccountPinRequest(getUserName(), id, newPin), callback);
	}

	@Override
	public void setIntegrationGoogleHomeAccountPinRequired(String id,
			boolean required, SddCallback<IntegrationAccount> callback) {
		sendRequest(new SetIntegrationGoogleHomeAccountPinRequiredRequest(getUserName(), id, required), callback);
	}

	@Override
	public void setIntegrationLanApiEnabled(boolean enabled,
			SddCallback<LanApiInfo> callback) {
		sendRequest(new SetIntegrationLanApiEnabledRequest(enabled), callback);
	}

	@Override
	public void setIntegrationLanApiHttpAllowed(boolean allowed,
			SddCallback<LanApiInfo> callback) {
		sendRequest(new SetIntegrationLanApiHttpAllowedRequest(allowed), callback);
	}

	@Override
	public void setIntegrationSiriShortcutsAccountEnabled(boolean enabled,
			SddCallback<SiriAccount> callback) {
		sendRequest(new SetIntegrationSiriShortcutsAccountEnabledRequest(getUserName(), getPhoneId(), enabled), callback);
	}

	@Override
	public void setMyDeviceOrder(List<String> orders, SddCallback<List<String>> callback) {
		sendRequest(new SetMyDeviceOrderRequest(getUserName(), orders), callback);
	}

	@Override
	public void setMyDeviceStyle(String deviceId, String style, SddCallback<OpenerDevice> callback) {
		sendRequest(new SetMyDeviceStyleRequest(getUserName(), deviceId, style), callback);
	}

    @Override
    public void setMyNotificationPreference(int type, Duration minimumInterval, LocalTime timeStart, LocalTime timeEnd,
                                            List<Boolean> mask, SddCallback<NotificationPreference> callback) {
        sendRequest(new SetMyNotificationPreferenceRequest(getUserName(), getPhoneId(),
                type, minimumInterval, timeStart, timeEnd, mask), callback);
    }

    @Override
	public void setMyUserPassword(String password, String password2,
			SddCallback<User> callback) {
		sendRequest(new SetMyUserPasswordRequest(getUserName(), password, password2), callback);
	}

	@Override
	public void setMyUserPasswordRecovery(String question, String answer, String password,
			SddCallback<User> callback) {
		sendRequest(new SetMyUserPasswordRecoveryRequest(getUserName(), question, answer, password), callback);
	}

	@Override
	public void setMyUserPhonePushConfiguration(String deviceToken, SddCallback<Phone> callback) {
		String appVersion = SddSdk.getInstance().getAppVersion();
		String sdkVersion = SddSdk.getInstance().getSdkVersion();
		int brandId = SddSdk.getInstance().getBrand().toInt();
		// The app version, SDK version and brand id are read from SddSdk on each call. The
		// platform string and the 100 argument are fixed.
		sendRequest(new SetMyUserPhonePushConfigurationRequest(getUserName(), getPhoneId(), deviceToken, 100, appVersion, sdkVersion, "android", brandId), callback);
	}


	@Override
	public void setRemoteControlUser(int rid, String newUserName, SddCallback<RemoteControl> callback) {
		sendRequest(new SetRemoteControlUserRequest(rid, newUserName), callback);
	}

	@Override
	public void setUserAdmin(String pin, boolean admin,
			SddCallback<User> callback) {
		sendRequest(new SetUserAdminRequest(pin, admin), callback);
	}

	@Override
	public void setUserDevicePermissions(String pin,
			Map<String, UserDevicePermissions> devicePermissions, SddCallback<User> callback) {
		sendRequest(new SetUserDevicePermissionsRequest(pin, devicePermissions), callback);
	}

	@Override
	public void setUserEmail(String pin, String email, SddCallback<User> callback) {
		sendRequest(new SetUserEmailRequest(pin, email), callback);
	}

	@Override
	public void setUserEnabled(String pin, boolean enabled, SddCallback<User> callback) {
		sendRequest(new SetUserEnabledRequest(pin, enabled), callback);
	}

	@Override
	public void setUserName(String pin, String name, SddCallback<User> callback) {
		sendRequest(new SetUserNameRequest(pin, name), callback);
	}

	@Override
	public void setUserPhoneEnabled(String pin, String phoneId,
			boolean enabled, SddCallback<Phone> callback) {
		sendRequest(new SetUserPhoneEnabledRequest(pin, phoneId, enabled), callback);
	}

	@Override
	public void setUserPhoneName(String pin, String phoneId, String name,
			SddCallback<Phone> callback) {
		sendRequest(new SetUserPhoneNameRequest(pin, phoneId, name), callback);
	}

	@Override
	public void setUserTimePermissions(String pin,
			UserTimePermissions timePermissions, SddCallback<User> callback) {
		sendRequest(new SetUserTimePermissionsRequest(pin, timePermissions), callback);
	}

	@Override
	public void startCameraFormatSDCard(String deviceId,
			SddCallback<CameraDevice> callback) {
		sendRequest(new StartCameraFormatSDCardRequest(deviceId), callback);
	}

	@Override
	public void startCameraNetworkDiscovery(
			SddCallback<List<CameraDiscoveryInfo>> callback) {
		sendRequest(new StartCameraNetworkDiscoveryRequest(), callback);
	}

	@Override
	public void startCameraReboot(String deviceId, SddCallback<CameraDevice> callback) {
		sendRequest(new StartCameraRebootRequest(deviceId), callback);
	}

	@Override
	public void startCameraRegister(String deviceId, SddCallback<CameraDevice> callback) {
		sendRequest(new StartCameraRegisterRequest(deviceId), callback);
	}

	/**
	 * The cancellable is created from the same message after sendRequest, so it is returned even
	 * when the send failed at once.
	 */
	@Override
	public SddCancellable startDeviceDeregister(String deviceId,
			SddCallback<Void> callback) {
		ChannelMessage request = new StartDeviceDeregisterRequest(deviceId);
		sendRequest(request, callback);
		return request.createCancellable(this);
	} 

	@Override
	public void startDeviceForceDeregister(String deviceId,
			SddCallback<Void> callback) {
		sendRequest(new StartDeviceForceDeregisterRequest(deviceId), callback);
	}

	@Override
	public void startDeviceRefresh(String deviceId, SddCallback<Device> callback) {
		sendRequest(new StartDeviceRefreshRequest(deviceId), callback);
	}
	
	@Override
	public void startDeviceRegister(String deviceId, SddCallback<OpenerDevice> callback) {
		sendRequest(new StartDeviceRegisterRequest(deviceId), callback);
	}

	@Override
	public void startHubFactoryReset(SddCallback<Void> callback) {
		sendRequest(new StartHubFactoryResetRequest(), callback);
	}

	/**
	 * Sent straight to the selected channel instead of through sendRequest, so the message is not
	 * given the hub id or checked against network activity and connection state first. A non-null
	 * result names the version being installed. It starts update polling and reports progress 202,
	 * and the caller's final result comes from the poll. A null result is reported as success at
	 * once.
	 */
	@Override
	public void startHubUpdate(final SddCallback<String> callback) {
		final CallbackAdapter<String> adapter = new CallbackAdapter<>(callback);

		ChannelMessage<String> request = new StartHubUpdateRequest();
        request.setCallback(new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    startUpdatePolling(adapter);
                    adapter.onProgress(202, "Updating to " + result);
                } else
                    adapter.onSuccess(null);
            }

            @Override
            public void onProgress(int errorCode, Object data) {
                adapter.onProgress(errorCode, data);
            }

            @Override
            public void onError(int error) {
                adapter.onError(error);
            }
        });
		sendOnChannel(request);
	}

    /**
     * Legacy firmware path: it works only when the state is LEGACY_FIRMWARE_ONLY and no
     * availability poll is running. It opens a session to the hub, sends the update with retries
     * through sendWithRetry, and then polls availability. The caller gets progress 1 and 2 along
     * the way and the final outcome from the poll, or 2 after 90 s.
     */
    @Override
    public void startHubUpdateLegacy(final String firmwareUrl, final SddCallback<String> callback) {
        final CallbackAdapter<String> adapter = new CallbackAdapter<>(callback);
        try {
            if (getConnectionState().availableState != AvailableState.LEGACY_FIRMWARE_ONLY) {
                adapter.onError(67);
                return;
            }
            if (pollTask != null) {
                adapter.onError(66);
                return;
            }

            // prefer the hub's LAN address, fall back to the cloud address
            String serverUrl = null;
            // The hub's LAN address on port 8989 is preferred when LAN is the selected channel. A
            // host that buildHttpsBase rejects falls back to the cloud base URL.
            if (selectedChannel == lanChannel) {
                try {
                    serverUrl = HttpClient.buildHttpsBase(lanChannel.getHost(), 8989);
                    if (serverUrl.charAt(serverUrl.length() - 1) != '/')
                        serverUrl += "/";
                } catch (HttpClient.InvalidHostException e) {
                    serverUrl = null;
                }
            }
            if (serverUrl == null)
                serverUrl = ClientConfig.CLOUD_BASE_URL;

            // The credentials here come from the static credentials-package manager, not from the
            // credential entry used by the channels. A CredentialsException from it is reported as
            // 1.
            Credentials credentialEntry = com.cyrifen.client.sdk.credentials.CredentialManager.getCredentials(getHubId());
            HttpManager.execute(new ConnectRequest(new ConnectRequest.ConnectCallback() {
                @Override
                public void onError(int error) {
                    adapter.onError(error);
                }

                @Override
                public void onConnected(Session session, String firmwareVersion) {
                    // The session is kept alive and registered before the update is sent, and
                    // sendWithRetry closes it on its final outcome.
                    session.startReconnector();
                    SessionManager.addSession(session);
                    sendWithRetry(session, 4, adapter);
                }
            }, KIND_SINGLE, serverUrl, credentialEntry, firmwareUrl));
        } catch (com.cyrifen.client.sdk.credentials.CredentialManager.CredentialsException e) {
            adapter.onError(1);
        }
    }

	/**
	 * Identifies the user by the pin and the phone by the id held in the credentials, like the
	 * other "My" requests.
	 */
	@Override
	public void startMyUserAccess(SddCallback<User> callback) {
		sendRequest(new StartMyUserAccessRequest(getUserName(), getPhoneId()), callback);
	}

	@Override
	public void startMyUserForgotPasswordRecovery(String email, SddCallback<Void> callback) {
		sendRequest(new StartMyUserForgotPasswordRecoveryRequest(getUserName(), email), callback);
	}

	@Override
	public void startNotificationTest(SddCallback<String> callback) {
		sendRequest(new StartNotificationTestRequest(getUserName(), getPhoneId()), callback);
	}

	@Override
	public void startRemoteControlCodeset(String pin, int rid, String devices,
			SddCallback<RemoteControl> callback) {
		sendRequest(new StartRemoteControlCodesetRequest(pin, rid, devices), callback);
	}

	/////////////////////////////////////////////////////////////////////////////
	// state management and socket lifecycle
	/////////////////////////////////////////////////////////////////////////////

	
	public void startChannels() {
		// Both channels run whatever is selected, so updateChannels can rank and switch between
		// them.
		lanChannel.start();
		webChannel.start();
	}
	
	/**
	 * Stops both channels. Unlike disconnect, it is not tied to the connecting flag.
	 */
	public void stopChannels() {
		lanChannel.stop();
		webChannel.stop();
	}
	
	/**
	 * Reloads credentials from storage and notifies listeners, so token changes made outside this
	 * object become visible.
	 */
	public void refreshHubState() {
        reloadCredentials();
		scheduleStateNotify();
	}
	
	/**
	 * The reporting channel is not used. Every change re-ranks all channels.
	 */
	@Override
	public void onStateChanged(BaseChannel channel) {
		updateChannels();
	}

    /**
     * Errors from a channel that is not selected are ignored. 33 clears the stored token and 57
     * resyncs the channel; other codes are ignored.
     */
    @Override
    public void onChannelError(BaseChannel channel, int errorCode) {
        if (selectedChannel != channel)
            return;
        Logger.d(TAG, "onChannelError() " + errorCode);
        switch (errorCode) {
            case 33:
                Logger.d(TAG, "Killing session due to channel error");
                clearSession();
                break;

            case 57:
                channel.resync();
                break;
        }
    }

	/**
	 * Messages with a response key are replies to pending requests, and those with an event key
	 * are hub events. Anything else is ignored.
	 */
	@Override
	public void onMessageReceived(BaseChannel channel, JsonObject message) {
		if (message.has("response")) {
			HubPacket hubPacket = parsePacket(message);
            // Replies are matched only by requestId. A reply whose request is no longer
            // registered, for example after clearSession, is logged and dropped.
            ChannelMessage chMessage = RequestRegistry.getInstance().find(hubPacket.requestId);
			if (chMessage != null) {
				handleResponse(channel, chMessage, hubPacket);
                // handleResponse reports problems by failing the message, so this reads the code
                // back from it. 33 ends the session, while 57 and 59 resync the receiving channel
                // and leave the credentials as they are.
                if (chMessage.isFailed()) {
                    int errorCode = chMessage.getErrorCode();
                    switch (errorCode) {
                        case 33:
                            clearSession();
                            break;

                        case 57:
                        case 59:
                            channel.resync();
                            break;
                    }
                }
			} else {
				Logger.d(TAG, "Discarding unexpected response for requestId=" + hubPacket.requestId);
			}
		} else if (message.has("event")) {
			// Every field is read directly, so an event missing any key throws out of this method.
			// The hubId local shadows the field.
			String hubId = message.get("hubId").getAsString();
			String phoneId = message.get("phoneId").getAsString();
			String eventText = message.get("event").getAsString();
			int eventType = message.get("eventType").getAsInt();
			long timestamp = message.get("time").getAsLong();
			String signature = message.get("signature").getAsString();
			String mac = message.get("mac").getAsString();

			// Events are signed like replies, but with the event type in the requestId position.
			// Example: hub H, phone P, time 1000, type 5, payload x gives H:P:1000:5:x.
			String data = String.format("%s:%s:%s:%s:%s", hubId, phoneId, Long.toString(timestamp), Integer.toString(eventType), eventText != null ? eventText : "");
			// For events the MAC is always checked, with no per-message opt-out. Every failure is
			// only logged: an event never clears the session or resyncs a channel.
			if (!credentials.verifySignature(data, signature)) {
				Logger.d(TAG, "Unexpected hub signature. Error for eventType=" + eventType);
			} else if (!credentials.verifyMac(data, mac)) {
				Logger.d(TAG, "Message authentication error (MISMATCH) for eventType=" + eventType);
			} else if (isClockInSync(channel, timestamp)) {
				// Decryption uses the signed time string, as in handleResponse. Only an event that
				// has passed all checks reaches handleEvent.
				try {
					String raw = credentials.decrypt(Long.toString(timestamp), eventText);
					Logger.d(TAG, "Event authenticated for eventType=" + eventType);
					handleEvent(raw);
				} catch (AesUtil.AesException ex) {
					Logger.d(TAG, "Decryption error: " + ex.toString());
				}
			} else {
				Logger.d(TAG, "validatePacketTime() Clock sync error for eventType=" + eventType);
			}
		}
	}
}
