/*
 * Waits for the phone to move from the hub's hotspot onto a Wi-Fi network, and succeeds once a UDP
 * discovery there returns a result. execute reports progress 1, calls
 * WifiHelper.bindProcessToWifi(false), schedules a 45-second timeout and a 90-second abort, and
 * starts a WifiHelper listener that sends network changes to onNetworkChange. A connected network
 * that matches the expected SSID, or reads as an unknown SSID, starts periodic discovery keyed by
 * the transport's session key, and any discovery result counts as success. notifyError and
 * notifySuccess are overridden so that each ending cancels the timers and scans, lifts the
 * transport's suspension and unregisters the listener. The shared futures are guarded by
 * synchronized methods because scheduler tasks and network callbacks both reach them.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.HotspotConnection;
import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.hotspot.UdpManager;
import com.cyrifen.client.sdk.hotspot.WifiHelper;

import java.util.List;
import java.util.concurrent.ScheduledFuture;

/**
 * This request is made as a special case from another request
 * because of the transport being transfered off of the hotspot
 * network. We need to interact in a different way for this special
 * case
 */
public class WaitForNetworkHotspotRequest extends HotspotRequest<Void> implements WifiHelper.NetworkChangeListener
{
    private static final String TAG = "WaitForNetworkHotspotRequest";

    /**
     * The network to wait for; null accepts any fully connected network.
     */
    private final String ssid;
    /**
     * Created by startWifiListener and cleared by stopWifiListener; onNetworkChange reads it
     * directly, so it has to exist while network changes can arrive.
     */
    private WifiHelper wifiMonitor;

    /**
     * Non-null while periodic discovery is scheduled; startDiscovery checks it to keep only one
     * schedule running.
     */
    private ScheduledFuture<?> scanFuture;
    /**
     * Fires notifyError(2201) after 45 seconds unless startDiscovery cancels it first, on reaching
     * a usable network.
     */
    private ScheduledFuture<?> timeoutFuture;
    /**
     * Fires notifyError(2200) after 90 seconds; only stopTimers cancels it, so it bounds the whole
     * wait, discovery included.
     */
    private ScheduledFuture<?> abortFuture;

    /**
     * The only constructor borrows the source request's listener and transport, so results reach
     * the caller of the request that handed off here.
     */
    public WaitForNetworkHotspotRequest(HotspotRequest from, String ssid)
    {
        this.ssid = ssid;
        // copy context from source
        setListener(from.listener);
        setTransport(from.transport);
    }

    private void startWifiListener()
    {
        Logger.d(TAG, "Starting WifiListener");
        // This object is passed as the WifiHelper's NetworkChangeListener, which is how changes
        // arrive in onNetworkChange.
        this.wifiMonitor = new WifiHelper(SddSdk.getContext(), this);
    }

    private void stopWifiListener()
    {
        Logger.d(TAG, "Stopping WifiListener");
        if (this.wifiMonitor != null)
        {
            this.wifiMonitor.unregisterNetworkReceiver();
            this.wifiMonitor = null;
        }
        else
        {
            Logger.d(TAG, "WifiListener didn't exist anyway");
        }
    }

    private synchronized void startDiscovery()
    {
        Logger.d(TAG, "startDiscovery()");

        // Reaching a usable network cancels the 45-second timeout, which leaves only the 90-second
        // abort to bound the discovery phase.
        if (this.timeoutFuture != null)
        {
            this.timeoutFuture.cancel(true);
            this.timeoutFuture = null;
        }

        // only allow one scan to run at a time
        if (this.scanFuture == null)
        {
            //
            // issue the scans on a period
            //

            this.scanFuture = SdkUtils.scheduleWithFixedDelay(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Discovery uses the session key of the borrowed transport, and any
                        // result, even an empty list, ends the wait with success.
                        UdpManager.discover(transport.getSessionKey(), new UdpManager.DiscoveryListener()
                        {
                            @Override
                            public void onResult(List<UdpManager.DiscoveredDevice> discoveredDeviceList)
                            {
                                Logger.d(TAG, "onUdpResult()");
                                notifySuccess(null);
                            }

                            // Discovery errors are ignored; the next scheduled run tries again.
                            @Override
                            public void onError(int errorCode)
                            {

                            }
                        }, UdpManager.MODE_TWO);
                    }
                    catch (Exception e)
                    {
                        // Exceptions are logged here so that one failed scan does not end the
                        // periodic task. The first scan runs after 2 seconds, with 3 seconds
                        // between the end of one run and the start of the next.
                        Logger.d(TAG, "UDP scan error: " + e.toString());
                    }
                }
            }, 2000L, 3000L);
        }
    }

    private synchronized void cancelScan()
    {
        // Clearing the field lets a later startDiscovery schedule a fresh scan.
        if (this.scanFuture != null)
        {
            this.scanFuture.cancel(true);
            this.scanFuture = null;
        }
    }

    /**
     * Both overridden notify methods call this, so it runs however the request ends; it cancels
     * both timers, lifts the transport's suspension, stops scanning and unregisters the Wi-Fi
     * listener.
     */
    private synchronized void stopTimers()
    {
        if (this.timeoutFuture != null)
        {
            this.timeoutFuture.cancel(true);
            this.timeoutFuture = null;
        }
        if (this.abortFuture != null)
        {
            this.abortFuture.cancel(true);
            this.abortFuture = null;
        }

        if (transport != null)
        {
            transport.setSuspended(false);
        }

        // stop the scans as well
        cancelScan();

        // and the network wait
        stopWifiListener();
    }

    @Override
    public synchronized void onNetworkChange()
    {
        try
        {
            Logger.d(TAG, "Network change()");

            // isFullyConnected picks between the branches below; any exception, such as a null
            // monitor once stopTimers has run, is only logged.
            if (this.wifiMonitor.isFullyConnected())
            {
                String ssidOnNetwork = this.wifiMonitor.getCurrentSsid();

                // we matched it
                if (this.ssid == null || WifiHelper.ssidsEqual(ssidOnNetwork, this.ssid))
                {
                    // tell owner we are switching
                    HotspotConnection.ConnectToWifiProgressData progress = new HotspotConnection.ConnectToWifiProgressData();
                    progress.expectedSSID = this.ssid;
                    progress.currentSSID = this.wifiMonitor.getCurrentSsid();
                    // State 2 is sent both for a match and for a different network, and only the
                    // disconnected branch sends 0; the first argument of notifyProgress is 2 in
                    // every branch.
                    progress.currentNetworkState = 2;
                    notifyProgress(2, progress);

                    // we need this to get UDP
                    startDiscovery();
                    // Returning skips the cancelScan below, so the discovery just started keeps
                    // running.
                    return;
                }
                else if (WifiHelper.ssidsEqual(ssidOnNetwork, "<unknown ssid>"))
                {
                    // tell owner we are switching
                    HotspotConnection.ConnectToWifiProgressData progress = new HotspotConnection.ConnectToWifiProgressData();
                    progress.expectedSSID = this.ssid;
                    progress.currentSSID = this.wifiMonitor.getCurrentSsid();
                    progress.currentNetworkState = 2;
                    notifyProgress(2, progress);

                    // An SSID reported as the unknown marker is treated like a match and also
                    // starts discovery.
                    startDiscovery();
                    return;
                }
                else
                {
                    HotspotConnection.ConnectToWifiProgressData progress = new HotspotConnection.ConnectToWifiProgressData();
                    progress.expectedSSID = this.ssid;
                    progress.currentSSID = this.wifiMonitor.getCurrentSsid();
                    progress.currentNetworkState = 2;
                    // A connected but different network reports progress and falls through to
                    // cancelScan, which stops any discovery started by an earlier match.
                    notifyProgress(2, progress);
                }
            }
            else
            {
                HotspotConnection.ConnectToWifiProgressData progress = new HotspotConnection.ConnectToWifiProgressData();
                    progress.expectedSSID = this.ssid;
                    progress.currentSSID = this.wifiMonitor.getCurrentSsid();
                    progress.currentNetworkState = 0;
                    // Not fully connected: state 0 is reported, and any running scan is cancelled
                    // below.
                    notifyProgress(2, progress);
            }

            // we have reached the end of this iteration
            cancelScan();
        }
        catch (Exception e)
        {
            Logger.d(TAG, "networkChange()" + e.toString());
        }
    }

    @Override
    protected void notifyError(int errorCode)
    {
        // The listener is notified before teardown, and stopping the timers afterwards means a
        // timeout or abort also ends the scans, the Wi-Fi listener and the transport suspension.
        super.notifyError(errorCode);
        this.stopTimers();
    }

    @Override
    protected void notifySuccess(Void result)
    {
        super.notifySuccess(result);
        // Example: a discovery result at 30 seconds sends success and cancels the pending
        // 90-second abort, so the listener does not also receive 2200.
        this.stopTimers();
    }

    @Override
    public void execute()
    {
        // set starting progress towards completion of the move to a new network
        notifyProgress(1, null);

        WifiHelper.bindProcessToWifi(false);

        // give up waiting after 45 seconds
        this.timeoutFuture = SdkUtils.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                // Example: if no usable network appears within 45 seconds, the listener gets 2201
                // and stopTimers also cancels the abort.
                notifyError(2201);
            }
        }, 45000L); // 45 seconds

        // abort after 90 seconds
        this.abortFuture = SdkUtils.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                // 2200 is reached only after a usable network has cancelled the 45-second timeout
                // and no discovery result has come by 90 seconds.
                notifyError(2200);
            }
        }, 90000L); // minute, 30

        // The listener starts last, after both timers are scheduled, so a network change that
        // arrives at once finds the timeout already set for startDiscovery to cancel.
        startWifiListener();
    }
}
