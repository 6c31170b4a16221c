/*
 * Hub channel that reaches the hub through a web service over HTTP. A WebAvailabilityChecker, or
 * its legacy variant when no credentials are given, reports availability through this class's
 * AvailabilityListener methods. connect starts a 1 s poll of appv3/poll while the hub is
 * AVAILABLE, and messages from polls and from send replies go to the channel listener. Request
 * timestamps use the server time last reported by the checker, extrapolated with the device's
 * monotonic clock.
 */
package com.cyrifen.client.sdk.network;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyrifen.client.sdk.AvailableState;
import com.cyrifen.client.sdk.ConnectedState;
import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.model.HubRequest;
import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.api.GsonProvider;
import com.cyrifen.client.sdk.hotspot.LegacyWebAvailabilityChecker;
import com.cyrifen.client.sdk.rsa.CredentialEntry;

import java.util.concurrent.ScheduledFuture;

public class WebChannel extends BaseChannel implements WebAvailabilityChecker.AvailabilityListener {

    private final static String MESSAGE_PATH = "appv3/message";
    private final static String HUBINFO_PATH = "appv3/hubinfo";
    private final static String POLL_PATH = "appv3/poll";

    private WebAvailabilityChecker availabilityChecker;

    /**
     * availableState mirrors the checker's last reported state. connectedState is only the local
     * part of the connection state, because getConnectedState overrides it when unavailable.
     */
    private AvailableState availableState = AvailableState.DISCOVERING;
    private ConnectedState connectedState = ConnectedState.NOT_CONNECTED;
    private final String tag;
    private CredentialEntry hubConfig;
    private final String hubId;
    /**
     * Paired values: the server epoch time and the elapsedRealtime at which it arrived, used by
     * getCurrentTime.
     */
    private long lastPollElapsed;
    private long serverTimeMillis;

    private static final long POLL_PERIOD_MS = 1000;
    private ScheduledFuture<?> pollTask;
    private Gson gson = GsonProvider.get();

    public WebChannel(String hubId, CredentialEntry hubConfig, ChannelListener listener) {
        super( listener );
        tag = "WebChannel-" + hubId;
        this.hubId = hubId;
        this.hubConfig = hubConfig;
        recreateChecker();
    }

    private void setConnectedState(ConnectedState newState) {
        applyConnectedState(newState, true);
    }

    /**
     * Any move to NOT_CONNECTED also stops polling. notify=false lets onStateChanged apply the
     * change and then send a single listener notification itself.
     */
    private void applyConnectedState(ConnectedState newState, boolean notify) {
        if (connectedState == newState) {
            return;
        }

        Logger.d(tag, "setConnectedState() " + newState.name());
        connectedState = newState;

        if (connectedState == ConnectedState.NOT_CONNECTED) {
            stopPolling();
        }

        if (listener != null && notify) {
            listener.onStateChanged(this);
        }
    }

    /**
     * Unlike the checker, uses the default client configuration; SSL setup failure reaches the
     * callback synchronously as error 50.
     */
    private void postRequest(String url, String postData, HttpClient.ResponseCallback callback) {
        try {
            HttpClient.postAsync(url, postData, HttpClient.defaultConfig(), callback);
        }
        catch (HttpClient.SslSetupException e) {
            callback.onError( 50 );
        }
    }

    private void notifyError(int errorCode) {
        listener.onChannelError(this, errorCode);
    }

    /**
     * Stops the old checker and detaches it from this channel before dropping it, so a late
     * callback from it cannot change this channel's state.
     */
    private synchronized void recreateChecker() {
        if (availabilityChecker != null) {
            availabilityChecker.stop();
            availabilityChecker.setStateListener(null);
            availabilityChecker = null;
        }

        // A null hubConfig selects the legacy checker; setCredentials later updates the config on
        // the existing checker without switching type.
        availabilityChecker = (hubConfig != null)
                ? new WebAvailabilityChecker( hubId, hubConfig, this )
                : new LegacyWebAvailabilityChecker( hubId, hubConfig, this );

        // Start is deferred 30 ms and rechecks the field, so a checker replaced or cleared in the
        // meantime is not started.
        SdkUtils.schedule(new Runnable() {
            @Override
            public void run() {
                if (availabilityChecker != null) {
                    availabilityChecker.start();
                }
            }
        }, 30);
    }

    /**
     * Status handling: 204 means no messages; 200 delivers each entry of "messages"; 403 is only
     * logged and keeps the connection; 502 marks the checker NOT_AVAILABLE, which notifies
     * onStateChanged here, drops the connection, stops polling and, if it was AVAILABLE, triggers
     * a recheck after 800 ms; any other status, or a transport error, sets NOT_CONNECTED and stops
     * polling.
     */
    private void pollServer() {

        try {
            HubRequest request = buildRequest(hubConfig, getCurrentTime());
            String postData = gson.toJson(request);
            postRequest(POLL_PATH, postData, new HttpClient.ResponseCallback() {
                @Override
                public void onError(int errorCode) {
                    setConnectedState(ConnectedState.NOT_CONNECTED);
                }

                @Override
                public void onResponse(int statusCode, String responseBody) {
                    if (statusCode == 204) {
                        // NO MESSAGES, IGNORE
                    }
                    else if (statusCode == 200) {
                        try {
                            // { "messages" : [ {message},{message},...{message} ] }
                            JsonObject response = gson.fromJson(responseBody, JsonObject.class);
                            // A reply without a "messages" array, or with a non-object entry,
                            // throws and is only logged. Entries before the bad one have already
                            // been delivered.
                            for (JsonElement message : response.getAsJsonArray("messages")) {
                                JsonObject json = message.getAsJsonObject();
                                listener.onMessageReceived(WebChannel.this, json);
                            }
                        }
                        catch (Exception e) {
                            // protocol error
                            Logger.d(tag, "Error in pollServer OK response(): " + e.toString());
                            e.printStackTrace();
                        }
                    }
                    else if (statusCode == 403) {
                        // Polling continues after a 403, so the next tick repeats the request with
                        // the same credentials.
                        Logger.d(tag, "Error in pollServer BAD REQUEST (bad auth?)");
                    }
                    else if (statusCode == 502) {
                        // mark unavailable until the next availability check
                        availabilityChecker.setAvailableState( AvailableState.NOT_AVAILABLE );
                    }
                    else {
                        // unknown result!
                        setConnectedState( ConnectedState.NOT_CONNECTED );
                    }
                }

            });
        }
        catch (Exception e) {
            Logger.d(tag, "Error sending poll? " + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Pauses the checker and polling but leaves connectedState unchanged.
     */
    @Override
    public void stop() {
        Logger.d(tag, "pauseNetworkActivity()");

        if (availabilityChecker != null) {
            availabilityChecker.stop();
        }

        stopPolling();
    }

    @Override
    public void onError(int errorCode) {
        Logger.d(tag, "onWebAvailabilityError() " + availableState.name());
        notifyError(errorCode);
    }

    @Override
    public void onServerTime(long ms) {
        // Records the device's monotonic time alongside the server time, so later wall-clock
        // changes on the device do not shift getCurrentTime.
        lastPollElapsed = SystemClock.elapsedRealtime();
        serverTimeMillis = ms;
    }

    /**
     * Any state other than AVAILABLE, including LEGACY_FIRMWARE_ONLY and DISCOVERING, drops the
     * connection and stops polling. The listener then gets one notification for both changes.
     */
    @Override
    public void onStateChanged(AvailableState newState) {

        if (availableState == newState) {
            return;
        }
        Logger.d(tag, "onWebAvailabilityChange() " + newState.name());
        availableState = newState;

        if( availableState != AvailableState.AVAILABLE ) {
            // don't notify this one, the listener is notified below
            applyConnectedState( ConnectedState.NOT_CONNECTED, false );
        }

        // notify channel listener
        if (listener == null) {
            return;
        }
        listener.onStateChanged(this);
    }

    @Override
    public synchronized void setCredentials(CredentialEntry hubConfig) {
        this.hubConfig = hubConfig;
        if( availabilityChecker != null ) {
          availabilityChecker.setHubConfig(hubConfig);
        }

        // A null config always disconnects. An invalid config disconnects only when currently
        // connected.
        if (hubConfig == null || (!hubConfig.isValid() && isConnected())) {
            setConnectedState(ConnectedState.NOT_CONNECTED);
            stopPolling();
        }
    }

    @Override
    public void connect( ConnectCallback callback ) {
        Logger.d(tag, "connect()");

        // Checks run in this order: not available gives 67, missing or invalid credentials give
        // 33, a connect already in CONNECTING gives 66. The first failure ends the call.
        if (!isAvailable()) {
            Logger.d(tag, "connect() NOT AVAILABLE");
            if( callback != null )
              callback.onError( 67 );
            return;
        }

        if (hubConfig == null || (hubConfig.isValid() == false)) {
            Logger.d(tag, "connect() AUTHENTICATION FAILURE");
            if( callback != null )
              callback.onError( 33 );
            return;
        }

        // connection attempt already in progress
        if (getConnectedState() == ConnectedState.CONNECTING) {
            Logger.d(tag, "connect() ALREADY IN PROGRESS");
            if( callback != null )
              callback.onError( 66 );
            return;
        }

        Logger.d(tag, "connect() startPolling");
        // No request is made to confirm the connection; the state becomes CONNECTED at once, and
        // the first poll runs 1 s later.
        startPolling();
        setConnectedState(ConnectedState.CONNECTED);
        Logger.d(tag, "connect() connect success");
        if( callback != null )
          callback.onConnected();
    }

    @Override
    public void disconnect( DisconnectCallback callback ) {

        Logger.d(tag, "disconnect()");
        // Notifies the channel listener only if the state was not already NOT_CONNECTED, but
        // always calls the callback.
        stopPolling();
        setConnectedState(ConnectedState.NOT_CONNECTED);
        if( callback != null )
          callback.onDisconnected();
    }

    @Override
    public void send(final ChannelMessage message) {
        try {
            // Signs the command and payload with the current server-based time. Sending does not
            // require a CONNECTED state.
            HubRequest request = buildRequest(hubConfig, message.getCommand(), message.getPayload(), getCurrentTime());

            String postData = gson.toJson(request);
            postRequest(MESSAGE_PATH, postData, new HttpClient.ResponseCallback() {
                @Override
                public void onError(int errorCode) {
                    message.fail( errorCode );
                    notifyError( errorCode );
                }

                @Override
                public void onResponse(int statusCode, String responseBody) {
                    if (statusCode >= 200 && statusCode < 300) {

                        // Gson returns null for an empty body, e.g. a 204, so nothing is
                        // delivered. A non-JSON 2xx body throws inside the callback and is not
                        // caught here.
                        JsonObject response = new Gson().fromJson( responseBody, JsonObject.class );

                        // an empty body (204) carries no message
                        if (response != null) {
                            listener.onMessageReceived( WebChannel.this, response );
                        }
                    }
                    else {
                        // Something went wrong. Report error to message and global listener
                        message.fail( statusCode );
                        notifyError( statusCode );
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            // Failures before the request is sent fail only the message; the channel listener is
            // not told.
            message.fail( 1 );
        }
    }

    @Override
    public void start() {
        Logger.d(tag, "resumeNetworkActivity()");

        // Resumes availability checks only; polling comes back only through a later connect.
        if (availabilityChecker != null) {
            availabilityChecker.start();
        }
    }

    @Override
    public void resync() {
        if (availabilityChecker != null) {
            // Replaces any pending one-time check with one 100 ms from now.
            availabilityChecker.scheduleCheck(100);
        }
    }

    @Override
    public AvailableState getAvailableState() {
        return availableState;
    }

    @Override
    public ConnectedState getConnectedState() {
        // NOT_AVAILABLE always reads as NOT_CONNECTED, whatever connectedState holds.
        if (getAvailableState() == AvailableState.NOT_AVAILABLE) {
            return ConnectedState.NOT_CONNECTED;
        }
        return connectedState;
    }

    @Override
    public long getCurrentTime() {
        // e.g. server time 1,000,000 reported at elapsed 50,000 and now elapsed 53,500 gives
        // 1,003,500. Before any server time arrives, the device wall clock is used.
        if( serverTimeMillis != 0 ) {
            // add local clock delta to keep it current
            return serverTimeMillis + ( SystemClock.elapsedRealtime() - lastPollElapsed );
        }
        else {
            return System.currentTimeMillis();
        }
    }

    public synchronized void startPolling() {

        stopPolling();

        // Any existing poll task is cancelled first, so at most one poll task runs.
        pollTask = SdkUtils.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                // Ticks while not AVAILABLE are skipped but the task keeps running, so polling
                // resumes by itself once the hub is available again.
                if( getAvailableState() != AvailableState.AVAILABLE ) {
                    return;
                }
                pollServer();
            }
        }, POLL_PERIOD_MS, POLL_PERIOD_MS);
    }

    public synchronized void stopPolling() {
        if (pollTask != null) {
            // Cancelling with interruption also stops a tick that is running at that moment.
            pollTask.cancel(true);
            pollTask = null;
        }
    }
}
