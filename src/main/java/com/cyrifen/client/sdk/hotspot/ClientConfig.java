/*
 * Holds the hub client's static settings: endpoint paths, the local and cloud base URLs, the user
 * agent string, and an IPv4 check used to build a local hub URL. The base URLs, user agent and
 * defaultServerEnabled are mutable statics, so setCloudHost and updateUserAgent change them for
 * every later reader.
 */
package com.cyrifen.client.sdk.hotspot;

import android.os.Build;

import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.SdkUtils;

public class ClientConfig {
    static public final String SDK_VERSION = "2.21.1";

    static public final int MAX_CONNECT_ATTEMPTS = 72;

    /**
     * Built once when the class loads, from SDK_VERSION, the device display name and the Android
     * API level; updateUserAgent later overwrites it with a different prefix and the running SDK
     * instance's version.
     */
    static public String USER_AGENT = "sddAndroid-" + ClientConfig.SDK_VERSION + "-"
            + SdkUtils.deviceDisplayName() + "(" + Build.VERSION.SDK_INT + ")";

    static public String LOCAL_BASE_URL = "https://192.168.43.1:8990/";
    static public String CLOUD_BASE_URL = "https://version3.cloud.example/";

    static public final String REGISTER_PATH = "app/register";
    static public final String CONNECT_PATH = "app/connect";
    static public final String TIME_PATH = "app/time";
    static public final String ACTION_PATH = "app/action";
    static public final String CONNECT_RESTRICTED_PATH = "app/connectrestricted";
    static public final String REMOTE_REGISTER_PATH = "app/remoteregister";
    static public final String MESSAGES_PATH = "app/res/messages";
    static public final String REQUEST_PATH = "app/res/request";
    static public final String FORGOT_PASSWORD_PATH = "app/forgotpassword";

    static public boolean defaultServerEnabled = true;

    /**
     * Update the user agent based on the configured version.
     */
    static public void updateUserAgent() {
        USER_AGENT = "sddSdk-" + SddSdk.getInstance().getSdkVersion() + "-"
                + SdkUtils.deviceDisplayName() + "(" + Build.VERSION.SDK_INT + ")";
    }

    public static void setCloudHost(String host) {
        // The given host becomes the first label of the cloud host name, and defaultServerEnabled
        // is cleared as a side effect.
        CLOUD_BASE_URL = String.format("https://%s-dot-YOUR_APP_ID.appspot.com/", host);
        defaultServerEnabled = false;
    }

    private static boolean isValidOctet(int octet) {
        return (octet >= 0) && (octet <= 255);
    }

    public static String buildLocalUrl(String ipAddress) {
        if(isValidIpAddress(ipAddress)) {
            return "https://" + ipAddress + ":" + 8989 + "/";
        } else {
            return null;
        }
    }

    public static boolean isValidIpAddress(String ipAddress) {
        boolean result = false;
        if((ipAddress != null) && (ipAddress.length() >= 7) && (ipAddress.length() <= 15)) {
            int dot1 = ipAddress.indexOf('.', 0);
            int dot2 = ipAddress.indexOf('.', dot1 + 1);
            int dot3 = ipAddress.indexOf('.', dot2 + 1);
            int dot4 = ipAddress.indexOf('.', dot3 + 1);

            // bail out early unless there are exactly three dots
            if((dot3 == -1) || (dot4 != -1)) {
                return false;
            }

            try {
                int oct1 = Integer.parseInt(ipAddress.substring(0, dot1));
                int oct2 = Integer.parseInt(ipAddress.substring(dot1 + 1, dot2));
                int oct3 = Integer.parseInt(ipAddress.substring(dot2 + 1, dot3));
                int oct4 = Integer.parseInt(ipAddress.substring(dot3 + 1));
                if(isValidOctet(oct1) &&
                    isValidOctet(oct2) &&
                    isValidOctet(oct3) &&
                    isValidOctet(oct4)) {
                    return true;
                }
            } catch(NumberFormatException e) {
                // do nothing
            }
        }
        return result;
    }
}
