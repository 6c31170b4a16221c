/*
 * Finds hubs on the local Wi-Fi network by broadcasting a small UDP JSON request to the subnet
 * broadcast address on port 8453 and collecting JSON replies for about one second. discover
 * creates a shared multicast lock once, then runs runDiscovery on a new thread. runDiscovery
 * schedules the send, receives replies into DiscoveredHub objects, and filters them by hub id and
 * mode. It reports the result to the listener from that background thread, as a list of hubs or an
 * error code.
 */
package com.cyrifen.client.sdk.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.hotspot.Clock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LanDiscovery {

    private static final String TAG = "LanDiscovery";

    /**
     * Created lazily by the first discover call and shared by every later discovery thread; it is
     * reference counted, so overlapping runs can each acquire and release it without releasing it
     * early for the others.
     */
    private static WifiManager.MulticastLock multicastLock = null;

    private static final int DISCOVERY_PORT = 8453;
    private static final int RESPONSE_TIMEOUT_MS = 1000;

    private static final int MODE_ANY = 0;
    private static final int MODE_TYPE_ONE = 1;
    private static final int MODE_TYPE_TWO = 2;

    private LanDiscovery() {
    }

    // subnet broadcast address of the current Wi-Fi network
    private static InetAddress broadcastAddress() throws IOException {
        WifiManager wifi = (WifiManager) SddSdk.getContext().getSystemService(android.content.Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // Byte k of the int becomes octet k, lowest byte first, which matches how DhcpInfo
            // packs addresses into an int.
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }

    public static class DiscoveredHub {

        /**
         * bsid, name and ip are required and throw JSONException when absent; mode defaults to
         * MODE_ANY, version to null, and mono and clock to 0, which hasMono and hasClock treat as
         * absent.
         */
        public DiscoveredHub(String jsonString) throws JSONException {
            JSONObject json = new JSONObject(jsonString);
            hubId = json.getString("bsid");
            hubName = json.getString("name");
            address = json.getString("ip");
            mode = json.optInt("mode", MODE_ANY);
            version = json.optString("version", null);
            monoTime = json.optLong("mono", 0);
            clockTime = json.optLong("clock", 0);
        }

        public long getAgeMillis() {
            return Clock.elapsedSince( createdAtMillis );
        }

        public boolean hasVersion() {
            return version != null && !version.isEmpty();
        }

        public boolean hasClock() {
            return clockTime != 0;
        }

        public boolean hasMono() {
            return monoTime != 0;
        }

        private JSONObject rawJson;
        private final long createdAtMillis = Clock.now();
        private final int mode;
        private final String hubId;
        private final String address;
        private final String hubName;
        private final String version;
        private final long monoTime;
        private final long clockTime;

        public int getMode() {
            return mode;
        }

        public String getHubId() {
            return hubId;
        }

        public String getAddress() {
            return address;
        }

        public String getHubName() {
            return hubName;
        }

        public String getVersion() {
            return version;
        }

        public long getClockTime() {
            return clockTime;
        }

        public long getMonoTime() {
            return monoTime;
        }

        /**
         * Projects the hub's reported clock forward by the time since this object was built, e.g.
         * clock 5000 received 300 ms ago gives 5300; the result is meaningless when hasClock is
         * false.
         */
        public long getClockNow() {
            return clockTime + getAgeMillis();
        }

        public long getMonoNow() {
            return monoTime + getAgeMillis();
        }

        @Override
        public String toString() {
            return hubId + " : " + hubName + " : " + address + " : " + mode + " : " + version + " : " + monoTime + " : " + clockTime;
        }
    }

    public interface DiscoveryListener {
        void onDevicesFound(List<DiscoveredHub> hubs);
        void onError(int errorCode);
    }

    /**
     * With a non-null hubMac, the run stops at the first reply whose bsid equals it. With null,
     * every reply within the window is collected. The mode passed is always MODE_ANY, so mode
     * never filters out a hub here.
     */
    public static void discover(final String hubMac, final DiscoveryListener listener) {
        if (multicastLock == null) {
            WifiManager wifi = (WifiManager) SddSdk.getContext().getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifi.createMulticastLock("multicastLock");
            multicastLock.setReferenceCounted(true);
        }

        Runnable runnable = new Runnable() {
            public void run() {
                runDiscovery(listener, hubMac, MODE_ANY);
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * The send happens about 20 ms later on the scheduler while the calling thread continues into
     * receive. A send failure is dropped, and the run then simply times out and reports error 650
     * if no other reply arrives.
     */
    private static void sendDelayed(final DatagramSocket socket, final DatagramPacket packet) {
        SdkUtils.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.send(packet);
                } catch (Exception ignored) {
                }
            }
        }, 20);
    }

    /**
     * Returns nothing; the outcome goes to the listener: error 1 for any unexpected exception, the
     * collected hubs if there are any, otherwise error 650.
     */
    private static void runDiscovery(DiscoveryListener listener, String expectedMac, int expectedMode) {

        DatagramSocket client = null;
        byte[] rxBuffer;
        boolean failed = false;

        List<DiscoveredHub> devices = new ArrayList<DiscoveredHub>();

        try {
            multicastLock.acquire();

            client = new DatagramSocket();
            client.setBroadcast(true);

            JSONObject payload = new JSONObject();
            payload.put("base", 1);
            String payloadString = payload.toString();

            InetAddress address = broadcastAddress();
            byte[] txBuffer = payloadString.getBytes();
            DatagramPacket sendPacket = new DatagramPacket(txBuffer, payloadString.length(), address, DISCOVERY_PORT);

            sendDelayed(client, sendPacket);

            // Start of a 1000 ms window. Each pass recomputes what is left, e.g. 400 ms after the
            // start it is 600, and the loop ends once less than 20 ms remain.
            long timeout = Clock.now();
            long timeoutRemaining;

            // expectedMode == MODE_ANY, or a hub reporting MODE_ANY, matches any hub
            while ((timeoutRemaining = timeout - Clock.now() + RESPONSE_TIMEOUT_MS) >= 20) {
                rxBuffer = new byte[1024];
                DatagramPacket rcvPacket = new DatagramPacket(rxBuffer, rxBuffer.length);

                client.setSoTimeout((int) timeoutRemaining);
                // Blocks at most for the remaining window; a SocketTimeoutException leaves the
                // loop and is treated as normal completion, keeping whatever hubs were already
                // found.
                client.receive(rcvPacket);

                String rxStr = new String(rcvPacket.getData(), "UTF-8");
                // A reply that is not JSON, or lacks bsid, name or ip, is skipped.
                DiscoveredHub hub;
                try {
                    hub = new DiscoveredHub(rxStr);
                } catch (JSONException e) {
                    continue;
                }

                // A reply from a different hub id is ignored when a specific hub is wanted, and
                // the loop keeps listening until the window ends.
                if (expectedMac != null) {
                    if (expectedMac.equals(hub.hubId)) {
                        if (expectedMode == MODE_ANY || hub.getMode() == MODE_ANY || expectedMode == hub.getMode()) {
                            devices.add(hub);
                            break;
                        }
                    }
                }
                else {
                    if (expectedMode == MODE_ANY || hub.getMode() == MODE_ANY || expectedMode == hub.getMode()) {
                        devices.add(hub);
                    }
                }
            }

        }
        catch (SocketTimeoutException e) {
            // no further responses within the receive window
        }
        catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
        finally {
            // Runs on every path, so each acquire in this method is paired with exactly one
            // release and the socket is closed even after a failure.
            multicastLock.release();
            if (client != null) {
                client.close();
            }
        }

        if (failed) {
            listener.onError(1);
            return;
        }

        // An empty list is never delivered: no matching reply within the window yields error 650
        // instead.
        if (devices.size() > 0) {
            listener.onDevicesFound(devices);
        }
        else {
            listener.onError(650);
        }
    }
}
