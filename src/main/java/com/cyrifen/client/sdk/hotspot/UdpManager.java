/*
 * Finds hubs on the local Wi-Fi network by broadcasting a small JSON probe over UDP and collecting
 * JSON replies for about one second. discover creates a multicast lock once and starts a new
 * thread for each search. runDiscovery holds that lock while it sends and receives, filters
 * replies by bsid and mode, and reports either a list of DiscoveredDevice objects or an error code
 * to the DiscoveryListener on that background thread.
 */
package com.cyrifen.client.sdk.hotspot;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddSdk;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UdpManager {

    /**
     * Modes match with MODE_ANY as a wildcard on either side, so a requested mode of 0 or a device
     * reporting 0 matches everything.
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_ANY  = 0;

    public static class DiscoveredDevice {
        private String bsid;
        private String name;
        private String ip;
        private int mode;

        /**
         * Built lazily by toJson and cached; the mode is not included.
         */
        private JSONObject json;

        public DiscoveredDevice(String bsid, String name, String ip, int mode) {
            this.bsid = bsid;
            this.name = name;
            this.ip = ip;
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }

        public String getBsid() {
            return bsid;
        }

        public String getIp() {
            return ip;
        }

        public String getName() {
            return name;
        }

        /**
         * Every call returns the same JSONObject, so changes a caller makes to it show up in later
         * calls.
         */
        public JSONObject toJson() {

            if (json == null) {
                json = new JSONObject();
                try {
                    json.put("name", name);
                    json.put("bsid", bsid);
                    json.put("ip", ip);
                } catch (JSONException ignored) {
                }
            }

            return json;
        }

        @Override
        public String toString() {
            return name + " : " + bsid + " : " + ip;
        }
    }

    /**
     * Replies are read until TIMEOUT_MS after the probe is sent.
     */
    private static final int DISCOVERY_PORT = 8453;
    private static final int TIMEOUT_MS = 1000;

    /**
     * Created on the first discover call and shared by all searches. It is reference counted, so
     * overlapping searches can each acquire and release it.
     */
    private static WifiManager.MulticastLock multicastLock;

    private UdpManager() {
    }

    public interface DiscoveryListener {
        void onResult(List<DiscoveredDevice> devices);

        void onError(int errorCode);
    }

    private static final String TAG = "UdpManager";

    private static InetAddress getBroadcastAddress() throws IOException {
        WifiManager wifi = (WifiManager) SddSdk.getContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }

    /**
     * Returns at once, and the listener is called later from the new thread. runDiscovery relies
     * on the lock created here, so it must only run through discover.
     */
    public static void discover(final String bsid, final DiscoveryListener listener, final int mode) {

        if (multicastLock == null) {
            WifiManager wifi = (WifiManager) SddSdk.getContext().getSystemService(Context.WIFI_SERVICE);

            multicastLock = wifi.createMulticastLock("multicastLock");
            multicastLock.setReferenceCounted(true);
        }

        Runnable runner = new Runnable() {

            @Override
            public void run() {
                runDiscovery(listener, bsid, mode);
            }
        };

        new Thread(runner).start();
    }

    private static void runDiscovery(DiscoveryListener listener, final String bsid, final int mode) {

        DatagramSocket socket = null;

        List<DiscoveredDevice> devices = new ArrayList<DiscoveredDevice>();

        boolean failed = false;

        try {
            multicastLock.acquire();

            socket = new DatagramSocket();
            socket.setBroadcast(true);

            JSONObject json = new JSONObject();
            json.put("base", 1);
            String data = json.toString();

            InetAddress broadcastAddr = getBroadcastAddress();

            // data.length() counts characters; it equals the byte count here because the probe
            // text is ASCII.
            DatagramPacket request = new DatagramPacket(data.getBytes(), data.length(), broadcastAddr, DISCOVERY_PORT);

            socket.send(request);

            long end = Clock.now() + TIMEOUT_MS;

            long timeout;
            // Each receive waits only for the time left, and the loop stops once less than 20
            // remains. Example: with the probe sent at 0 and end at 1000, a reply at 300 sets a
            // 700 timeout for the next receive, and at 985 the loop exits. A receive that runs out
            // of time throws SocketTimeoutException, which is the normal way a search ends.
            while ((timeout = end - Clock.now()) >= 20) {

                byte[] buf = new byte[1024];
                DatagramPacket response = new DatagramPacket(buf, buf.length);
                socket.setSoTimeout((int) timeout);
                socket.receive(response);

                // Replies longer than the 1024-byte buffer are truncated, and the whole buffer is
                // decoded rather than only the received length.
                String payload = new String(response.getData(), "UTF-8");
                DiscoveredDevice dsc;
                try {
                    JSONObject result = new JSONObject(payload);
                    // bsid, name and ip are required; mode defaults to 0 (MODE_ANY) when it is
                    // absent.
                    dsc = new DiscoveredDevice(result.getString("bsid"), result.getString("name"),
                            result.getString("ip"), result.optInt("mode"));
                } catch (JSONException e) {
                    // a reply that is not a hub's is skipped
                    continue;
                }

                // With a bsid, the search stops at the first matching device in a suitable mode
                // and returns a one-element list. Without one, every device in a suitable mode
                // seen before the deadline is collected, duplicates included.
                if (bsid != null) {

                    if (bsid.equals(dsc.bsid)) {
                        // we found the one we wanted, but
                        // now check if it's in the right mode
                        if (mode == MODE_ANY || dsc.getMode() == MODE_ANY || mode == dsc.getMode()) {
                            // yep in the right mode too!
                            devices.add(dsc);
                            break;
                        }
                    }
                } else {
                    // they just want any device, but with
                    // this mode
                    if(mode == MODE_ANY || dsc.getMode() == MODE_ANY || mode == dsc.getMode()){
                        // it's in the right mode
                        devices.add(dsc);
                    }
                }
            }

        } catch (SocketTimeoutException e) {
            // No more responses arrived in time
        } catch (Exception e) {
            // Any other failure, such as a missing broadcast address or a send error, discards the
            // devices found so far and reports error 1.
            Logger.d(TAG, "UDP error: " + e.toString());
            e.printStackTrace();

            failed = true;
        } finally {

            // Runs on every path; the lock is released before the socket is closed.
            multicastLock.release();

            if (socket != null) {
                socket.close();
            }
        }

        if (failed) {
            listener.onError(1);

            return;
        }

        // An empty result, whether from silence or from filtered-out replies, is reported as error
        // 650 rather than as an empty list.
        if (devices.size() > 0) {
            listener.onResult(devices);
        } else {
            listener.onError(650);
        }
    }
}
