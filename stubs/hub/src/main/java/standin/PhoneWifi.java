package standin;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cyrifen.client.sdk.SddSdk;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stand-in for the phone's Wi-Fi under Robolectric, for the tests and the example host (not
 * product code): puts the phone on a network with a 127.0.0.1/8 lease, so that UDP broadcasts
 * (to 127.255.255.255) reach the stand-in hubs on loopback, and announces the change as Android
 * does. Broadcasts reach receivers when the main looper runs.
 */
public final class PhoneWifi {
    private PhoneWifi() {
    }

    public static void join(String ssid) {
        Context context = SddSdk.getContext();
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = Shadow.extract(info);
        shadowInfo.setSSID(ssid);
        shadowInfo.setBSSID("02:00:00:00:00:01");
        shadowInfo.setLinkSpeed(72);
        shadowInfo.setSupplicantState(SupplicantState.COMPLETED);
        DhcpInfo lease = new DhcpInfo();
        lease.ipAddress = 0x0100007f;
        lease.netmask = 0x000000ff;
        ShadowWifiManager wifi = Shadow.extract(context.getSystemService(Context.WIFI_SERVICE));
        wifi.setConnectionInfo(info);
        wifi.setDhcpInfo(lease);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
