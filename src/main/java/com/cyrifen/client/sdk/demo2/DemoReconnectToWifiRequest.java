/*
 * Simulates reconnecting a demo hub to a Wi-Fi network, given only the expected SSID, by
 * scheduling eight timed tasks that report progress and then complete with no value. The event
 * sequence is step 1, then five step 2 reports, then step 3, then success. In the step 2 reports
 * the current SSID goes from none, to the saved network, back to none, and then to the expected
 * SSID. execute returns at once; everything after the start log runs from the scheduled tasks.
 */
package com.cyrifen.client.sdk.demo2;

import com.cyrifen.client.sdk.HotspotConnection;
import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;

public class DemoReconnectToWifiRequest extends BaseRequest<Void> {

    private static final String TAG = "DemoReconnectToWifiRequest";
    /**
     * Current SSID reported at 3 * 1000 and 5 * 1000, with network states 1 and 2, before the link
     * drops back to none.
     */
    private static final String DEFAULT_SAVED_SSID = "DefaultSavedSSID";

    private final String expectedSsid;

    public DemoReconnectToWifiRequest(DemoHub client, String expectedSsid) {
        super(client);
        this.expectedSsid = expectedSsid;
    }

    @Override
    public void execute() {

        // No password is held here, so the log carries only the SSID.
        Logger.d(TAG, "start() " + expectedSsid);

        // Simulated sequence of connection progress events
        scheduleAfter(() -> {
            // Exceptions are logged only in this first task. Later tasks catch and drop them, so
            // each remaining step still runs.
            try {
                reportProgress(1, null);
                Logger.d(TAG, "fireProgress() OK");
            } catch (Exception e) {
                Logger.d(TAG, "exception: " + e.toString());
            }
        }, 1 * 1000);

        scheduleAfter(() -> {
            try {
                HotspotConnection.ConnectToWifiProgressData data = new HotspotConnection.ConnectToWifiProgressData();
                data.expectedSSID = expectedSsid;
                data.currentSSID = null;
                data.currentNetworkState = 0;
                reportProgress(2, data);
            } catch (Exception e) {
            }
        }, 2 * 1000);

        scheduleAfter(() -> {
            try {
                HotspotConnection.ConnectToWifiProgressData data = new HotspotConnection.ConnectToWifiProgressData();
                data.expectedSSID = expectedSsid;
                data.currentSSID = DEFAULT_SAVED_SSID;
                data.currentNetworkState = 1;
                reportProgress(2, data);
            } catch (Exception e) {
            }
        }, 3 * 1000);

        scheduleAfter(() -> {
            try {
                HotspotConnection.ConnectToWifiProgressData data = new HotspotConnection.ConnectToWifiProgressData();
                data.expectedSSID = expectedSsid;
                data.currentSSID = DEFAULT_SAVED_SSID;
                data.currentNetworkState = 2;
                reportProgress(2, data);
            } catch (Exception e) {
            }
        }, 5 * 1000);

        scheduleAfter(() -> {
            try {
                HotspotConnection.ConnectToWifiProgressData data = new HotspotConnection.ConnectToWifiProgressData();
                data.expectedSSID = expectedSsid;
                data.currentSSID = null;
                data.currentNetworkState = 0;
                reportProgress(2, data);
            } catch (Exception e) {
            }
        }, 10 * 1000);

        // The expected SSID appears as current only at 10800, between the reset to none at 10 *
        // 1000 and step 3 at 11600.
        scheduleAfter(() -> {
            try {
                HotspotConnection.ConnectToWifiProgressData data = new HotspotConnection.ConnectToWifiProgressData();
                data.expectedSSID = expectedSsid;
                data.currentSSID = expectedSsid;
                data.currentNetworkState = 1;
                reportProgress(2, data);
            } catch (Exception e) {
            }
        }, 10800);

        scheduleAfter(() -> {
            try {
                reportProgress(3, null);
            } catch (Exception e) {
            }
        }, 11600);

        // Success is scheduled at 20000, after every progress report; an exception from succeed
        // turns the result into fail(-1).
        scheduleAfter(() -> {
            try {
                succeed(null);
            } catch (Exception e) {
                fail(-1);
            }
        }, 20000);
    }
}
