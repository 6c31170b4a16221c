/*
 * Tracks whether a hub is reachable through the web service by posting a signed request to
 * appv3/hubinfo and turning the reply into an AvailableState. start registers for network changes
 * and runs a keep-alive check 20 ms later and then every 15 s. Network changes and drops from
 * AVAILABLE schedule a one-time check, and the periodic check is skipped while one is pending.
 * State changes, errors and the server's epoch time go to the listener, which may be null.
 */
package com.cyrifen.client.sdk.network;

import com.google.gson.Gson;
import com.cyrifen.client.sdk.AvailableState;
import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.model.HubRequest;
import com.cyrifen.client.sdk.api.GsonProvider;
import com.cyrifen.client.sdk.hotspot.FirmwareVersion;
import com.cyrifen.client.sdk.hotspot.WifiHelper;
import com.cyrifen.client.sdk.rsa.CredentialEntry;

import java.util.concurrent.ScheduledFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAvailabilityChecker {

    private static final String TAG = "WebAvailabilityChecker";

    private static final long CHECK_PERIOD_MS = 15 * 1000;
    private static final long RETRY_DELAY_MS = 1500;
    private static final long SLOW_RETRY_DELAY_MS = 4000;
    protected static final int MIN_FIRMWARE_VERSION = 900;

    public interface AvailabilityListener {
        void onStateChanged(AvailableState state);
        void onError(int errorCode);
        void onServerTime(long ms);
    }

    protected CredentialEntry hubConfig;
    private final String hubId;
    protected AvailabilityListener stateListener;
    /**
     * Changed only through setAvailableState, which suppresses repeated notifications for an
     * unchanged state.
     */
    private AvailableState availableState = AvailableState.NOT_AVAILABLE;
    private boolean networkUp = false;
    /**
     * Last observed Wi-Fi and mobile-data state; both start false, so the first network callback
     * reporting either one up always triggers a check.
     */
    private boolean secondaryUp = false;
    private boolean running = false;
    /**
     * scheduledCheck is non-null only while a one-time check is pending. periodicCheck is non-null
     * between start and stop.
     */
    private ScheduledFuture<?> scheduledCheck;
    private ScheduledFuture<?> periodicCheck;
    private final WifiHelper networkMonitor;

    public WebAvailabilityChecker(String hubId, CredentialEntry hubConfig, AvailabilityListener stateListener) {
        this.hubConfig = hubConfig;
        this.stateListener = stateListener;
        this.hubId = hubId;

        networkMonitor = new WifiHelper(SddSdk.getContext(), new WifiHelper.NetworkChangeListener() {
            @Override
            public void onNetworkChange() {
                onNetworkChanged();
            }
        });
    }

    private Gson gson = GsonProvider.get();

    /**
     * The lock covers only building and sending the request. The response callback runs
     * asynchronously, so state updates from it happen outside this lock. Any exception while
     * building or sending is swallowed and leaves the state unchanged.
     */
    protected synchronized void performCheck() {

        try {
            long timestamp = System.currentTimeMillis();

            Logger.d(TAG, "performCheck()");

            // Empty command and payload; only the credentials and timestamp matter for this
            // request.
            HubRequest request = BaseChannel.buildRequest(hubConfig, "", "", timestamp);
            String postData = gson.toJson(request);
            sendRequest("appv3/hubinfo", postData, new HttpClient.ResponseCallback() {
                @Override
                public void onError(int errorCode) {
                    setAvailableState(AvailableState.NOT_AVAILABLE);
                    if (stateListener != null) {
                        stateListener.onError(errorCode);
                    }
                }

                @Override
                public void onResponse(int statusCode, String responseBody) {
                    if (statusCode == 200) {
                        try {

                            JSONObject json = new JSONObject(responseBody);
                            // sanity checks
                            String bsid = json.getString("bsid");
                            // bsid and timeLastContact are read only to require their presence; a
                            // missing field throws and ends as error 4 plus NOT_AVAILABLE.
                            long timeLastContact = json.getLong("timeLastContact");

                            String versionStr = json.getString( "version" );

                            // optLong returns 0 when "time" is missing or not numeric, so a zero
                            // is treated as no server time.
                            long serverEpoch = json.optLong( "time" );
                            if( serverEpoch != 0 ) {
                                if( stateListener != null )
                                    stateListener.onServerTime( serverEpoch );
                            }

                            // Firmware older than 900.0.0 makes the hub usable only as
                            // LEGACY_FIRMWARE_ONLY, not AVAILABLE.
                            boolean okVersion = new FirmwareVersion(versionStr).isAtLeast(new FirmwareVersion( WebAvailabilityChecker.MIN_FIRMWARE_VERSION, 0, 0 ));
                            if (!okVersion) {
                                setAvailableState(AvailableState.LEGACY_FIRMWARE_ONLY);
                            }
                            else {
                                setAvailableState(AvailableState.AVAILABLE);
                            }
                            return;
                        }
                        catch (JSONException e) {
                            // protocol failure
                            if (stateListener != null) {
                                stateListener.onError( 4 );
                            }
                        }
                    }
                    // Reached for any non-200 status and after a JSON failure, which has already
                    // reported error 4 to a listener.
                    setAvailableState(AvailableState.NOT_AVAILABLE);
                    return;
                }
            });
        }
        catch (Exception e) {
            // ignored
        }

    }

    /**
     * Cancels any pending one-time check without interrupting it and replaces it, so two calls in
     * a row, e.g. 1500 ms then 100 ms, leave only the later one. The runnable clears
     * scheduledCheck before checking, which lets the periodic check run again.
     */
    public synchronized void scheduleCheck(long millisFromNow) {

        // reschedule the check
        if (scheduledCheck != null) {
            scheduledCheck.cancel(false);
            scheduledCheck = null;
        }

        scheduledCheck = SdkUtils.schedule(new Runnable() {
            @Override
            public void run() {
                // one-time check, clean up the object
                scheduledCheck = null;
                performCheck();
            }
        }, millisFromNow);
    }

    /**
     * Not synchronized; WebChannel also calls it directly after a 502 poll reply.
     */
    protected void setAvailableState(AvailableState newState) {

        Logger.d(TAG, "setAvailableState: " + newState.name());

        if (availableState == newState) {
            // no change
            return;
        }

        // A drop from AVAILABLE to NOT_AVAILABLE while started gets a quick recheck 800 ms later
        // instead of waiting for the 15 s cycle.
        if (availableState == AvailableState.AVAILABLE && newState == AvailableState.NOT_AVAILABLE && running) {
            scheduleCheck(800);
        }

        // change and notify listener
        availableState = newState;
        if (stateListener != null) {
            stateListener.onStateChanged(newState);
        }
    }

    public void setHubConfig(CredentialEntry hubConfig) {
        this.hubConfig = hubConfig;
    }

    public void setStateListener(AvailabilityListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Called from the WifiHelper callback. Only a change in either flag schedules a check: 1500 ms
     * if some network is up, 4000 ms if neither Wi-Fi nor mobile data is.
     */
    private synchronized void onNetworkChanged() {

        // if either network changed, schedule a new check
        boolean newNetworkUp = networkMonitor.isFullyConnected();
        boolean newSecondaryUp = networkMonitor.isMobileDataEnabled();

        if (newNetworkUp != networkUp || newSecondaryUp != secondaryUp) {
            networkUp = newNetworkUp;
            secondaryUp = newSecondaryUp;

            // if no networks are available, wait longer before checking again
            long retryDelay = RETRY_DELAY_MS;
            if (!networkUp && !secondaryUp) {
                retryDelay = SLOW_RETRY_DELAY_MS;
            }

            scheduleCheck(retryDelay);
        }
    }

    /**
     * A 2200 ms request timeout applies. SSL setup failure is reported synchronously through the
     * same callback as error 50, so performCheck's error path sets NOT_AVAILABLE.
     */
    protected void sendRequest(String url, String postData, HttpClient.ResponseCallback callback) {
        try {
            HttpClient.RequestConfig config = HttpClient.defaultConfig();
            config.setTimeoutMs( 2200 );
            HttpClient.postAsync(url, postData, config, callback);
        }
        catch (HttpClient.SslSetupException e) {
            callback.onError( 50 );
        }
    }

    protected String getHubId() {
        return hubId;
    }

    /**
     * Idempotent. The state goes to DISCOVERING before any check runs, so a listener sees a change
     * even if it was already NOT_AVAILABLE.
     */
    public synchronized void start() {

        if (running) {
            return;
        }
        running = true;

        setAvailableState(AvailableState.DISCOVERING);

        networkMonitor.registerNetworkReceiver();

        long delayMillis = 20;
        // First check 20 ms after start, then 15 s after each one finishes scheduling, since the
        // request itself is asynchronous.
        periodicCheck = SdkUtils.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (scheduledCheck == null) {
                    // no one-time check pending, run the keep-alive check
                    performCheck();
                }
            }
        }, delayMillis, CHECK_PERIOD_MS);
    }

    /**
     * Returns the state to DISCOVERING, so the last known availability is not reported while
     * stopped. Cancelling with interruption stops further keep-alive checks.
     */
    public synchronized void stop() {

        if (!running) {
            return;
        }
        running = false;

        setAvailableState(AvailableState.DISCOVERING);

        networkMonitor.unregisterNetworkReceiver();

        periodicCheck.cancel(true);
        periodicCheck = null;
    }
}
