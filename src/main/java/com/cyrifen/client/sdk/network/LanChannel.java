/*
 * Keeps a link to one hub on the local network, identified by channelId, tracking an availability
 * state and a connection state and reporting changes to the listener. A repeating timer and Wi-Fi
 * change events call refreshAvailability. When the hub is not yet available it starts UDP
 * discovery; when it is available it re-requests sdk/info to refresh the hub clock and
 * availability. Discovery results and info replies move the channel to AVAILABLE and set the clock
 * base that getCurrentTime extrapolates. connect starts a poll loop that posts to sdk/poll and
 * hands returned messages to the listener, while send posts single commands to sdk/message over
 * HTTPS to the last discovered address.
 */
package com.cyrifen.client.sdk.network;

import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyrifen.client.sdk.AvailableState;
import com.cyrifen.client.sdk.ConnectedState;
import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.rsa.CredentialEntry;
import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.api.GsonProvider;
import com.cyrifen.client.sdk.hotspot.Clock;
import com.cyrifen.client.sdk.hotspot.WifiHelper;
import com.cyrifen.client.sdk.model.HubRequest;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class LanChannel extends BaseChannel
{
    private static final int LAN_PORT = 8991;

    /**
     * Timeout of the first sdk/info attempt in each round.
     */
    private static final int SDK_INFO_TIMEOUT_MS = 1400;
    /**
     * Used as the timeout of the single sdk/info retry; no wait is applied before that retry.
     */
    private static final int RETRY_DELAY_MS = 800;

    private final String logTag;
    private final String channelId;
    private CredentialEntry credentials;
    private Gson gson;

    private WifiHelper connectivityMonitor;

    private AvailableState availableState;
    private ConnectedState connectedState;

    /**
     * With its start time, this blocks a new discovery for 2000 ms while one is still unanswered.
     */
    private boolean udpDiscoveryInProgress = false;
    private long udpDiscoveryStartedAt = 0;

    /**
     * With sdkInfoStartedAt, this suppresses a new info request for 3000 ms while one is pending.
     */
    private boolean sdkInfoInProgress = false;
    private long sdkInfoStartedAt = 0;

    /**
     * Reset to 0 whenever the channel leaves AVAILABLE, so the age check in checkAvailableState
     * sees an old success.
     */
    private long lastSdkInfoSuccessAt = 0;

    private LanDiscovery.DiscoveredHub lastDiscovery;
    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier;

    private ScheduledFuture<?> pollTask;
    private ScheduledFuture<?> availabilityTask;

    /**
     * Pair of clock bases set by syncClock. A serverMonoBase of 0 means the channel is unsynced,
     * and getCurrentTime then falls back to the wall clock.
     */
    private long localElapsedBase;
    private long serverMonoBase;
    /**
     * Makes the next check while AVAILABLE send sdk/info regardless of the last success time; it
     * is cleared when consumed.
     */
    private boolean forceSync = false;

    private static final String PATH_MESSAGE = "sdk/message";
    private static final String PATH_INFO = "sdk/info";
    private static final String PATH_POLL = "sdk/poll";
    private static final String PATH_DISCONNECT = "sdk/disconnect";
    private static final String PATH_AUTH = "sdk/auth";

    /**
     * Availability checks start immediately, so discovery begins without any call to start().
     */
    public LanChannel(String channelId, CredentialEntry credentials, ChannelListener listener)
    {
        super(listener);
        gson = GsonProvider.getGson();
        logTag = "LanChannel-" + channelId;
        this.channelId = channelId;
        this.credentials = credentials;
        availableState = AvailableState.DISCOVERING;
        connectedState = ConnectedState.NOT_CONNECTED;
        Logger.d(logTag, "LanChannel()");

        startAvailabilityChecks();
    }

    /**
     * No sdk/disconnect is sent. connectedState drops to NOT_CONNECTED only if availability
     * actually changes, because setAvailableState does nothing when the state is already
     * DISCOVERING.
     */
    @Override
    public void stop()
    {
        stopPolling();
        stopAvailabilityChecks();
        setAvailableState(AvailableState.DISCOVERING);
    }

    /**
     * Null or invalid credentials stop polling and drop the connection. Valid ones are read by the
     * next poll or send, but no reconnect is started.
     */
    @Override
    public void setCredentials(CredentialEntry credentials)
    {
        this.credentials = credentials;
        if (credentials == null || !credentials.isValid())
        {
            stopPolling();
            setConnectedState(ConnectedState.NOT_CONNECTED);
        }
    }

    /**
     * Checks run in a fixed order: not available gives 67, CONNECTING gives 66, bad credentials
     * give 33. On success the state becomes CONNECTED without a server round trip, and the first
     * poll confirms or tears it down.
     */
    @Override
    public synchronized void connect(final ConnectCallback subscriber)
    {
        try
        {
            Logger.d(logTag, "connect()");
            if (availableState != AvailableState.AVAILABLE)
            {
                Logger.d(logTag, "connect() !AVAILABLE (NOT_AVAILABLE OR DISCOVERING)");
                if (subscriber != null)
                {
                    subscriber.onError(67);
                }
                return;
            }
            if (connectedState == ConnectedState.CONNECTING)
            {
                Logger.d(logTag, "connect() CONNECTING");
                if (subscriber != null)
                {
                    subscriber.onError(66);
                }
                return;
            }
            if (credentials == null || !credentials.isValid())
            {
                Logger.d(logTag, "connect() AUTHENTICATION FAILURE");
                if (subscriber != null)
                {
                    subscriber.onError(33);
                }
                return;
            }
            startPolling();
            setConnectedState(ConnectedState.CONNECTED);
            if (subscriber != null)
            {
                subscriber.onConnected();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (subscriber != null)
            {
                subscriber.onError(1);
            }
        }
    }

    /**
     * sdk/disconnect goes out only from CONNECTED and its reply is ignored, so the local state
     * becomes NOT_CONNECTED even if that request fails.
     */
    @Override
    public synchronized void disconnect(final DisconnectCallback subscriber)
    {
        try
        {
            stopPolling();
            if (connectedState == ConnectedState.CONNECTED)
            {
                sendDisconnect();
            }
            setConnectedState(ConnectedState.NOT_CONNECTED);
            if (subscriber != null)
            {
                subscriber.onDisconnected();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (subscriber != null)
            {
                subscriber.onError(1);
            }
        }
    }

    /**
     * A 2xx body is parsed as one JSON object and passed to the listener. Other statuses and
     * transport errors fail the message with that code. Errors while building the request fail it
     * with 1.
     */
    @Override
    public void send(final ChannelMessage message)
    {
        try
        {
            HubRequest hubRequest = buildRequest(credentials, message.getCommand(), message.getPayload(), getCurrentTime());
            sendSdkRequest(PATH_MESSAGE, gson.toJson(hubRequest), new HttpClient.ResponseCallback()
            {
                @Override
                public void onResponse(int responseCode, String body)
                {
                    if (responseCode < 200 || responseCode >= 300)
                    {
                        message.fail(responseCode);
                        onSendResult(responseCode);
                    }
                    else
                    {
                        JsonObject json = new Gson().fromJson(body, JsonObject.class);
                        if (listener != null)
                        {
                            listener.onMessageReceived(LanChannel.this, json);
                        }
                    }
                }

                @Override
                public void onError(int responseCode)
                {
                    message.fail(responseCode);
                    onSendResult(responseCode);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            message.fail(1);
        }
    }

    private void onSendResult(int hubResponseCode)
    {
    }

    @Override
    public void start()
    {
        setAvailableState(AvailableState.DISCOVERING);
        // Forces an info request on the first check after the channel becomes AVAILABLE again.
        forceSync = true;
        startAvailabilityChecks();
    }

    /**
     * Schedules one extra refresh. If the channel is not AVAILABLE, that refresh runs discovery
     * instead, and forceSync stays set until a check runs while AVAILABLE.
     */
    @Override
    public void resync()
    {
        Logger.d(logTag, "forceClockSync()");
        forceSync = true;
        SdkUtils.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                refreshAvailability();
            }
        }, 20);
    }

    @Override
    public AvailableState getAvailableState()
    {
        return availableState;
    }

    @Override
    public ConnectedState getConnectedState()
    {
        return connectedState;
    }

    /**
     * Extrapolates hub time with the monotonic elapsedRealtime. For example, a base of mono
     * 5,000,000 set at elapsedRealtime 100,000, read at 103,500, returns 5,003,500. An info reply
     * without mono stores 0 and so keeps the wall-clock fallback.
     */
    @Override
    public long getCurrentTime()
    {
        if (serverMonoBase != 0)
        {
            long localDelta = SystemClock.elapsedRealtime() - localElapsedBase;
            return serverMonoBase + localDelta;
        }
        return System.currentTimeMillis();
    }

    /**
     * 200 and 204 promote CONNECTING to CONNECTED. Any other status stops polling and disconnects,
     * and 403 reports error 33 first. Transport errors mark the hub NOT_AVAILABLE, which also
     * clears the connection, but the poll task keeps running and its ticks do nothing until
     * AVAILABLE returns.
     */
    private void pollServer()
    {
        try
        {
            HubRequest hubRequest = buildRequest(credentials, getCurrentTime());
            sendSdkRequest(PATH_POLL, gson.toJson(hubRequest), new HttpClient.ResponseCallback()
            {
                @Override
                public void onResponse(int responseCode, String body)
                {
                    switch (responseCode)
                    {
                        // request accepted, and no queued data at update server
                        case HttpURLConnection.HTTP_NO_CONTENT: // 204
                            if (connectedState == ConnectedState.CONNECTING)
                            {
                                setConnectedState(ConnectedState.CONNECTED);
                            }
                            return;

                        case HttpURLConnection.HTTP_OK: // 200
                            if (connectedState == ConnectedState.CONNECTING)
                            {
                                setConnectedState(ConnectedState.CONNECTED);
                            }
                            // An element that is not an object throws after earlier elements were
                            // already delivered; the rest of the array is skipped and the error is
                            // only printed.
                            if (body.startsWith("["))
                            {

                                try
                                {
                                    JsonArray messages = new Gson().fromJson(body, JsonArray.class);
                                    for (JsonElement messageElement : messages)
                                    {
                                        JsonObject json = messageElement.getAsJsonObject();
                                        if (listener != null)
                                        {
                                            listener.onMessageReceived(LanChannel.this, json);
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {

                                // This parse sits outside the try, so a malformed or empty body
                                // throws out of onResponse. HttpClient then calls onError, which
                                // marks the hub NOT_AVAILABLE.
                                JsonObject obj = new Gson().fromJson(body, JsonObject.class);
                                boolean hasMessages = obj.has("messages");

                                try
                                {
                                    if (hasMessages)
                                    {
                                        JsonArray messages = obj.getAsJsonArray("messages");
                                        for (JsonElement messageElement : messages)
                                        {
                                            JsonObject json = messageElement.getAsJsonObject();
                                            if (listener != null)
                                            {
                                                listener.onMessageReceived(LanChannel.this, json);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // An object with neither messages nor errorCode makes
                                        // getAsJsonPrimitive return null; the resulting exception
                                        // is only printed and nothing is reported.
                                        int errorCode = obj.getAsJsonPrimitive("errorCode").getAsInt();
                                        if (listener != null)
                                        {
                                            listener.onChannelError(LanChannel.this, errorCode);
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            return;

                        case HttpURLConnection.HTTP_FORBIDDEN: // 403
                            if (listener != null)
                            {
                                listener.onChannelError(LanChannel.this, 33);
                            }
                            setConnectedState(ConnectedState.NOT_CONNECTED);
                    }
                    // Reached only for statuses other than 200 and 204, which return inside the
                    // switch.
                    stopPolling();
                    setConnectedState(ConnectedState.NOT_CONNECTED);
                }

                @Override
                public void onError(int responseCode)
                {
                    setAvailableState(AvailableState.NOT_AVAILABLE);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void syncClock(long timeFromServer)
    {
        setClockOffset(timeFromServer, SystemClock.elapsedRealtime());
    }

    private void setClockOffset(long timeFromServer, long timeFromClock)
    {
        localElapsedBase = timeFromClock;
        serverMonoBase = timeFromServer;
    }

    /**
     * Leaving AVAILABLE also sets connectedState directly, so one onStateChanged covers both
     * changes and the info timestamp resets.
     */
    private void setAvailableState(AvailableState state)
    {
        if (availableState != state)
        {
            availableState = state;
            if (availableState != AvailableState.AVAILABLE)
            {
                lastSdkInfoSuccessAt = 0;
                connectedState = ConnectedState.NOT_CONNECTED;
            }

            Logger.d(logTag, "connectedState=" + connectedState.name() + ", availableState=" + availableState.name());
            if (listener != null)
            {
                listener.onStateChanged(this);
            }
        }
    }

    private void setConnectedState(ConnectedState state)
    {
        if (connectedState != state)
        {
            connectedState = state;
            Logger.d(logTag, "setConnectedState() connectedState=" + connectedState.name() + ", availableState=" + availableState.name());
            if (listener != null)
            {
                listener.onStateChanged(this);
            }
        }
    }

    /**
     * The result is recorded even when AVAILABLE, so a new address is used by the next request,
     * but state changes only in the three listed states. A hub without a version goes to
     * LEGACY_FIRMWARE_ONLY and gets no info request. Otherwise sdk/info is sent whether or not
     * mono allowed an immediate sync.
     */
    private void onUdpDiscoveryResult(LanDiscovery.DiscoveredHub discovered)
    {
        Logger.d(logTag, "onUdpDiscoveryResult()");
        lastDiscovery = discovered;

        switch (availableState)
        {
            case DISCOVERING:
            case NOT_AVAILABLE:
            case LEGACY_FIRMWARE_ONLY:

                if (!discovered.hasVersion())
                {
                    setAvailableState(AvailableState.LEGACY_FIRMWARE_ONLY);
                    return;
                }

                if (discovered.hasMono() && isUdpDiscoveryAllowed())
                {
                    this.syncClock(discovered.getMonoNow());
                    setAvailableState(AvailableState.AVAILABLE);
                }
                scheduleSdkInfoRequest();
        }
    }

    /**
     * A bsid that differs from channelId still records the success and clears the in-progress
     * flag, but leaves state and clock untouched, so another hub at the address cannot make this
     * channel AVAILABLE.
     */
    private void onSdkInfoSuccess(String bsid, String name, int version, long mono)
    {
        Logger.d(logTag, "onSdkInfoSuccess()");
        lastSdkInfoSuccessAt = Clock.now();
        sdkInfoInProgress = false;
        if (!channelId.equals(bsid))
        {
            return;
        }
        syncClock(mono);
        setAvailableState(AvailableState.AVAILABLE);
    }

    /**
     * Config errors are reported synchronously on the caller's thread: an invalid host gives 67,
     * and SSL setup failure keeps 50. Otherwise the callback later runs on HttpClient's pool.
     */
    private void sendSdkRequestWithTimeout(final String path, final String payload, final int timeoutMs, final HttpClient.ResponseCallback callback)
    {
        int responseCode = 50;
        try
        {
            HttpClient.RequestConfig config = buildRequestConfig(timeoutMs);
            HttpClient.postAsync(path, payload, config, callback);
            return;
        }
        catch (HttpClient.InvalidHostException ex)
        {
            responseCode = 67;
        }
        catch (HttpClient.SslSetupException ex)
        {
        }
        callback.onError(responseCode);
    }

    private void sendSdkRequest(final String path, final String payload, final HttpClient.ResponseCallback callback)
    {
        sendSdkRequestWithTimeout(path, payload, HttpClient.DEFAULT_TIMEOUT_MS, callback);
    }

    /**
     * The start time is set only when no request is in progress, so the retry keeps the original
     * start. Because the retry passes false, there are at most two attempts, for example 1400 ms
     * and then 800 ms, and a second failure makes the hub NOT_AVAILABLE.
     */
    private void sendSdkInfoRequest(final boolean retryOnFail, int timeoutMs)
    {
        Logger.d(logTag, "sendSdkInfoRequest() retryOnFail=" + retryOnFail);
        if (!sdkInfoInProgress)
        {
            sdkInfoInProgress = true;
            sdkInfoStartedAt = Clock.now();
        }

        sendSdkRequestWithTimeout(PATH_INFO, "", timeoutMs, new HttpClient.ResponseCallback()
        {
            private void handleFailure()
            {
                if (retryOnFail)
                {
                    sendSdkInfoRequest(false, RETRY_DELAY_MS);
                }
                else
                {
                    onSdkInfoFailure();
                }
            }

            @Override
            public void onResponse(int statusCode, String body)
            {
                if (statusCode == 200)
                {
                    try
                    {
                        // A missing bsid, name or version throws JSONException and counts as a
                        // failure; mono is optional and defaults to 0.
                        JSONObject json = new JSONObject(body);
                        String serialNumber = json.getString("bsid");
                        String hubName = json.getString("name");
                        int version = json.getInt("version");
                        long mono = json.optLong("mono", 0);
                        onSdkInfoSuccess(serialNumber, hubName, version, mono);
                        return;
                    }
                    catch (JSONException e)
                    {
                    }
                }
                handleFailure();
            }

            @Override
            public void onError(int responseCode)
            {
                handleFailure();
            }
        });
    }

    /**
     * Built for each request, so the latest discovered host is always used.
     */
    private HttpClient.RequestConfig buildRequestConfig(int timeoutMs) throws HttpClient.InvalidHostException, HttpClient.SslSetupException
    {
        String url = HttpClient.buildHttpsBase(getHost(), LAN_PORT);
        return new HttpClient.RequestConfig(url, timeoutMs, getSslSocketFactory(), getHostnameVerifier());
    }

    private synchronized void startAvailabilityChecks()
    {
        // Cancels any existing checks first, so start() does not schedule twice. The WifiHelper
        // is created once and registered again on each start.
        stopAvailabilityChecks();

        if (connectivityMonitor == null)
        {
            connectivityMonitor = new WifiHelper(SddSdk.getContext(), new WifiHelper.NetworkChangeListener()
            {
                @Override
                public void onNetworkChange()
                {
                    refreshAvailability();
                }
            });
        }
        connectivityMonitor.registerNetworkReceiver();

        // The handle is kept so stopAvailabilityChecks can cancel the repeating refresh.
        availabilityTask = SdkUtils.scheduleWithFixedDelay(new Runnable()
        {
            @Override
            public void run()
            {
                refreshAvailability();
            }
        }, 10, 10000);
    }

    private synchronized void stopAvailabilityChecks()
    {
        if (connectivityMonitor != null)
        {
            connectivityMonitor.unregisterNetworkReceiver();
        }

        if (availabilityTask != null)
        {
            availabilityTask.cancel(true);
            availabilityTask = null;
        }
    }

    private boolean isMonitorAvailable()
    {
        return connectivityMonitor != null && connectivityMonitor.isFullyConnected();
    }

    private boolean isUdpDiscoveryAllowed()
    {
        return true;
    }

    /**
     * After 2000 ms without an answer a new discovery may start even if the old one never
     * reported.
     */
    private boolean isUdpDiscoveryRecent()
    {
        return udpDiscoveryInProgress && Clock.elapsedSince(udpDiscoveryStartedAt) < 2000;
    }

    /**
     * Only the first found device is used. An error demotes only DISCOVERING; LEGACY_FIRMWARE_ONLY
     * and NOT_AVAILABLE stay as they are.
     */
    private void startUdpDiscovery()
    {
        Logger.d(logTag, "sendUdpDiscovery()");
        udpDiscoveryInProgress = true;
        udpDiscoveryStartedAt = Clock.now();

        LanDiscovery.discover(channelId, new LanDiscovery.DiscoveryListener()
        {
            @Override
            public void onDevicesFound(List<LanDiscovery.DiscoveredHub> devices)
            {
                udpDiscoveryInProgress = false;
                Log.d("ConnectMetric", "UdpDiscoveryTime Success: " + Clock.elapsedSince(udpDiscoveryStartedAt));
                onUdpDiscoveryResult(devices.get(0));
            }

            @Override
            public void onError(int errorCode)
            {
                udpDiscoveryInProgress = false;
                Log.d("ConnectMetric", "UdpDiscoveryTime error ( " + errorCode + "): " + Clock.elapsedSince(udpDiscoveryStartedAt));
                if (availableState == AvailableState.DISCOVERING)
                {
                    setAvailableState(AvailableState.NOT_AVAILABLE);
                }
            }
        });
    }

    private void scheduleSdkInfoRequest()
    {
        sendSdkInfoRequest(true, SDK_INFO_TIMEOUT_MS);
    }

    private void onSdkInfoFailure()
    {
        Logger.d(logTag, "onSdkInfoFail()");
        sdkInfoInProgress = false;
        setAvailableState(AvailableState.NOT_AVAILABLE);
    }

    private void discoverIfStale()
    {
        // Pending UDP discovery timeout
        if (isUdpDiscoveryRecent())
        {
            return;
        }
        startUdpDiscovery();
    }

    private boolean isSdkInfoRecent()
    {
        return sdkInfoInProgress && Clock.elapsedSince(sdkInfoStartedAt) < 3000;
    }

    /**
     * Runs only while AVAILABLE. A request sent within the last 3000 ms and still unanswered
     * blocks another; otherwise forceSync or a success older than 29000 triggers a new info round.
     */
    private void checkAvailableState()
    {
        // Pending /sdk/info request
        if (isSdkInfoRecent())
        {
            return;
        }

        // Schedule info request before availability expires
        if (forceSync || Clock.elapsedSince(lastSdkInfoSuccessAt) > 29000)
        {
            forceSync = false;
            scheduleSdkInfoRequest();
        }
    }

    /**
     * Fire-and-forget: the reply is discarded and exceptions are swallowed so disconnect still
     * completes.
     */
    private void sendDisconnect()
    {
        try
        {
            HubRequest hubRequest = buildRequest(credentials, getCurrentTime());
            sendSdkRequest(PATH_DISCONNECT, gson.toJson(hubRequest), new HttpClient.ResponseCallback()
            {
                @Override
                public void onResponse(int responseCode, String body)
                {
                    // dummy - do nothing
                }

                @Override
                public void onError(int responseCode)
                {
                    // dummy - do nothing
                }
            });
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reached from the timer, network changes and resync; synchronized so runs do not
     * overlap. Exceptions are only logged.
     */
    public synchronized void refreshAvailability()
    {
        Logger.d(logTag, "refreshAvailability()");
        try
        {
            if (!isMonitorAvailable())
            {
                setAvailableState(AvailableState.NOT_AVAILABLE);
            }
            else if (availableState == AvailableState.AVAILABLE)
            {
                checkAvailableState();
            }
            else
            {
                discoverIfStale();
            }
        }
        catch (Exception e)
        {
            Logger.d(logTag, "Exception: " + e.toString());
        }
    }

    /**
     * Created once per channel from channelId and cached; separate from HttpClient's shared
     * defaults.
     */
    public synchronized HostnameVerifier getHostnameVerifier() throws HttpClient.SslSetupException
    {
        if (hostnameVerifier == null)
        {
            hostnameVerifier = HttpClient.createHostnameVerifier(channelId);
        }
        return hostnameVerifier;
    }

    public synchronized SSLSocketFactory getSslSocketFactory() throws HttpClient.SslSetupException
    {
        if (sslSocketFactory == null)
        {
            sslSocketFactory = HttpClient.createSslSocketFactory();
        }
        return sslSocketFactory;
    }

    synchronized private void stopPolling()
    {
        if (pollTask != null)
        {
            pollTask.cancel(true);
            pollTask = null;
        }
    }

    /**
     * The previous task is cancelled first, so repeated connects never poll twice. Each tick
     * checks availability and credentials, so nothing is sent while either fails.
     */
    synchronized private void startPolling()
    {
        Logger.d(logTag, "startPolling()");
        stopPolling();

        pollTask = SdkUtils.scheduleWithFixedDelay(new Runnable()
        {
            @Override
            public void run()
            {
                // Do not poll server when AvailableState is NOT_AVAILABLE
                if (getAvailableState() != AvailableState.AVAILABLE)
                {
                    return;
                }
                if (credentials == null || !credentials.isValid())
                {
                    return;
                }
                pollServer();
            }
        }, 20, 1000);
    }

    /**
     * Null until the first discovery result arrives.
     */
    public String getHost()
    {
        return lastDiscovery != null ? lastDiscovery.getAddress() : null;
    }
}
