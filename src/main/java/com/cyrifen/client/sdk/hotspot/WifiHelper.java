/*
 * Finds and joins a named Wi-Fi network and reports connectivity changes, working through
 * WifiManager and ConnectivityManager. The constructor registers a receiver for Wi-Fi state,
 * supplicant and connectivity broadcasts; each broadcast may record the supplicant state and then
 * schedules a debounced NetworkChangeListener call, and unregisterNetworkReceiver removes that
 * receiver. connectChecked runs on its own thread: it scans while waiting on the static
 * scanFinished flag, matches the target SSID, writes a WifiConfiguration, then polls until
 * connected or timed out and reports through WifiConnectCallback. Connection checks go through
 * getConnectedSsid, which returns an SSID only when isFullyConnected holds.
 */
package com.cyrifen.client.sdk.hotspot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.SdkUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

public class WifiHelper {
  public static final String WIFI_STATE_ACTION = "android.net.wifi.WIFI_STATE_CHANGED";
  public static final String EXTRA_WIFI_STATE = "wifi_state";
  private static final String TAG = "WifiHelper";

  // Wi-Fi states as reported with the Wi-Fi state change broadcast
  private static final int STATE_UNKNOWN = -1;
  /**
   * The receiver passes -1 when the extra is absent, and stateToString renders that through its
   * default branch.
   */
  private static final int STATE_DISABLING = 0;
  private static final int STATE_DISABLED = 1;
  private static final int STATE_ENABLING = 2;
  private static final int STATE_ENABLED = 3;
  private static final int STATE_FAILED = 4;

  /**
   * Static, so it is shared by every instance and holds the outcome of the most recent
   * connectAndWait on any of them.
   */
  private static boolean connectResult;
  /**
   * The same limit bounds both the scan wait and the connect wait, so one connectChecked run can
   * block its thread for roughly twice this.
   */
  private static final long CONNECT_TIMEOUT_MS = 10 * 1000;
  private static final long POLL_INTERVAL_MS = 200;

  /**
   * Null means no receiver is registered; registerNetworkReceiver and unregisterNetworkReceiver
   * use it as that flag.
   */
  BroadcastReceiver networkReceiver;
  /**
   * Holds the scheduled listener call so that a newer change can cancel it.
   */
  ScheduledFuture<?> pendingNetworkChange;

  /**
   * Volatile because it is set by the scan broadcast or by startScan and read by the polling loop
   * in scanForNetworks on the connect thread; being static, it is shared by concurrent scans.
   */
  static volatile boolean scanFinished;
  private WifiManager wifiManager;
  private List<ScanResult> lastScanResults;
  private Context context;
  private NetworkChangeListener networkListener;
  /**
   * UNINITIALIZED means no error-free supplicant broadcast has been seen yet, and
   * getCurrentSupplicantState then reads WifiInfo instead.
   */
  private SupplicantState supplicantState = SupplicantState.UNINITIALIZED;

  public WifiHelper(Context context, NetworkChangeListener listener) {
    this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    this.context = context;
    this.networkListener = listener;

    // Registration happens here, so each instance holds a receiver until unregisterNetworkReceiver
    // is called.
    registerNetworkReceiver();
  }

  /**
   * Returns the time actually slept, measured with nanoTime, so an interrupted sleep is charged
   * only for what passed; an interrupt after 50 ms returns 50.
   */
  private long sleepAndMeasure(long timeMs) {
    long startNs = System.nanoTime();
    try {
      Thread.sleep(timeMs);
    } catch (Exception e) {
    }

    long endNs = System.nanoTime();
    // Integer division drops the sub-millisecond remainder.
    return ((endNs - startNs) / 1000000);
  }

  public static String stateToString(int state) {
    switch (state) {
      case STATE_DISABLING:
        return "Wi-Fi state disabling";

      case STATE_DISABLED:
        return "Wi-Fi state disabled";

      case STATE_ENABLING:
        return "Wi-Fi state enabling";

      case STATE_ENABLED:
        return "Wi-Fi state enabled";

      case STATE_FAILED:
        return "Wi-Fi state failed";

      default:
        return "Wi-Fi state error";
    }
  }

  private void setSupplicantState(SupplicantState newState) {
    this.supplicantState = newState;
  }

  // Binds the process to a Wi-Fi network when status is true, otherwise removes the binding
  public static void bindProcessToWifi(boolean status) {
    try {
      // With status false, or when no Wi-Fi network is found, wifiNetwork stays null and binding
      // to null clears any binding. Any exception, such as one from a network with null info,
      // leaves the binding as it was.
      ConnectivityManager connectivityManager = (ConnectivityManager) SddSdk.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      Network wifiNetwork = null;
      if (status) {
        Network[] networks = connectivityManager.getAllNetworks();
        // The first network of type Wi-Fi wins.
        for (int i = 0; networks != null && i < networks.length; i++) {
          if (connectivityManager.getNetworkInfo(networks[i]).getType() == ConnectivityManager.TYPE_WIFI) {
            wifiNetwork = networks[i];
            break;
          }
        }
      }
      connectivityManager.bindProcessToNetwork(wifiNetwork);
    } catch (Exception ex) {
    }
  }

  /**
   * Compares two SSIDs, ignoring any quote characters around or inside them.
   */
  public static boolean ssidsEqual(String ssid1, String ssid2) {
    // A null side never matches, so two nulls compare unequal and a null connected SSID never
    // equals a target.
    if (ssid1 == null || ssid2 == null) {
      return false;
    }
    // Every quote is removed, not just the outer pair: "\"Home\"" equals "Home", and so does
    // "Ho\"me".
    String clean1 = ssid1.replace("\"", "");
    String clean2 = ssid2.replace("\"", "");
    return clean1.equals(clean2);
  }

  private boolean isAppForeground() {
    return SddSdk.isForeground();
  }

  private SupplicantState getCurrentSupplicantState() {
    // Until a broadcast sets the field, the live WifiInfo state is read; a null connection info
    // returns UNINITIALIZED.
    if (supplicantState == SupplicantState.UNINITIALIZED) {
      return (wifiManager.getConnectionInfo() != null) ? wifiManager.getConnectionInfo().getSupplicantState() : supplicantState;
    } else {
      return supplicantState;
    }
  }

  private long pollElapsed() {
    return sleepAndMeasure(POLL_INTERVAL_MS);
  }

  public ScanResult findScanResult(WifiNetwork network, List<ScanResult> scanResults) {
    // Returns the first result whose SSID matches ignoring quotes, or null for a null list or when
    // nothing matches.
    if (scanResults == null) {
      return null;
    }
    for (ScanResult scanResult : scanResults) {
      if (ssidsEqual(scanResult.SSID, network.getSsid())) {
        return scanResult;
      }
    }
    return null;
  }

  public String formatScanResults(List<ScanResult> results) {
    // The text is framed by START and END markers and lists the count, then one line per result.
    StringBuilder sb = new StringBuilder("<Wi-Fi Scan results START>");
    if (results != null) {
      sb.append("\n#Results=" + results.size());
      for (ScanResult result : results) {
        sb.append("\n" + result.toString());
      }
    } else {
      sb.append("\nNo results available");
    }
    sb.append("\n<Wi-Fi Scan results END>");
    return sb.toString();
  }

  public void startScan(BroadcastReceiver receiver) {
    // The receiver is registered before the scan starts so that a quick results broadcast is not
    // lost.
    SddSdk.getContext().registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

    if (SddSdk.getInstance().isForeground()) {
      wifiManager.startScan();
    } else {
      // In the background no scan is requested; setting scanFinished makes scanForNetworks return
      // the results WifiManager already holds without waiting.
      Logger.d(TAG, "Manually suppressing Wi-Fi network scan while application is in background");
      scanFinished = true;
    }
  }

  public void connect(final WifiConnectCallback callback, final WifiNetwork network) {
    // Always the checked variant, so it scans and reconfigures even when already on the network.
    connectChecked(callback, network, true);
  }

  public void connectChecked(final WifiConnectCallback callback, final WifiNetwork network, final boolean doCheckedVersion) {
    Thread connectThread = new Thread(new Runnable() {
      @Override
      public void run() {
        // With doCheckedVersion false, an existing connection to the network short-circuits to
        // onSuccess without scanning.
        if (doCheckedVersion || !isConnectedTo(network)) {
          if (!wifiManager.isWifiEnabled()) {
            // Every failure uses code 7240; only the message tells the failures apart.
            callback.onFailure(7240, "Wifi is disabled");
            return;
          }

          // Blocks for up to CONNECT_TIMEOUT_MS; a null result from an unfinished scan ends in
          // "Network not found".
          List<ScanResult> scanResults = scanForNetworks();
          formatScanResults(scanResults);
          ScanResult sr = findScanResult(network, scanResults);
          if (sr != null) {
            Logger.d(TAG, "Beginning network connection");
            // An open network, built with a null password, stays OPEN; others re-derive WPA or WEP
            // from the scan capabilities before configuring.
            if (network.getSecurity() != WifiNetwork.SecurityType.OPEN) {
              network.updateSecurity(sr.capabilities);
            }
            connectAndWait(network);
            // Success is judged by a fresh isConnectedTo check after the wait.
            if (isConnectedTo(network)) {
              callback.onSuccess();
            } else {
              callback.onFailure(7240, "Did not connect");
            }
          } else {
            Logger.d(TAG, "Network not found in scan");
            callback.onFailure(7240, "Network not found");
          }
        } else {
          Logger.d(TAG, "Already connected");
          callback.onSuccess();
        }
      }
    }, "WifiHelper:connect");

    connectThread.start();
  }

  public boolean isWifiEnabled() {
    return wifiManager.isWifiEnabled();
  }

  public boolean isConnectedTo(WifiNetwork network) {
    // True only when isFullyConnected holds and the SSID matches ignoring quotes.
    return isCurrentNetwork(network.getSsid());
  }

  public boolean isConnectedToSsid(String ssid) {
    // Unlike isConnectedTo, this does not require a full connection and compares whatever SSID
    // WifiInfo reports.
    if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
      return ssidsEqual(wifiManager.getConnectionInfo().getSSID(), ssid);
    } else {
      return false;
    }
  }

  public List<ScanResult> filterScanResults(List<ScanResult> prev) {

    // Never returns null; a null input gives an empty list.
    List<ScanResult> out = new ArrayList<ScanResult>();

    if (prev == null) {
      return out;
    }

    outerloop:
    for (ScanResult candidate : prev) {
      // Check for missing SSID
      if (candidate.SSID == null || candidate.SSID.isEmpty()) {
        continue;
      }

      // Skip duplicate SSIDs
      for (ScanResult scanResult : out) {
        // Duplicates are found by exact SSID comparison and the first is kept; [A, "", A, B]
        // becomes [A, B].
        if (candidate.SSID.equals(scanResult.SSID)) {
          continue outerloop;
        }
      }
      out.add(candidate);
    }

    return out;
  }

  public boolean hasUnknownSsid() {
    // Only checked on API 27 and above
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
      return false;
    }

    // The result is true only when Wi-Fi is enabled, the active network is Wi-Fi, the supplicant
    // is COMPLETED and the SSID contains the "<unknown ssid>" marker Android reports when the SSID
    // cannot be read.
    if (!wifiManager.isWifiEnabled()) {
      return false;
    }

    ConnectivityManager cms = (ConnectivityManager) SddSdk.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = cms.getActiveNetworkInfo();
    if (activeNetworkInfo == null || activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
      return false;
    }

    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    if (wifiInfo == null) {
      return false;
    }

    if (wifiInfo.getSupplicantState() != SupplicantState.COMPLETED) {
      return false;
    }

    return wifiInfo.getSSID() != null && wifiInfo.getSSID().contains("<unknown ssid>");
  }

  public boolean connectAndWait(WifiNetwork network) {
    // Reset first so that a true from an earlier call does not survive a failed attempt.
    connectResult = false;
    configureNetwork(network);

    // Wait up until timeout for connection to succeed
    long waitTime = CONNECT_TIMEOUT_MS;
    // Exits as soon as the network is connected, or once the measured sleeps add up to 10 s, about
    // 50 polls of 200 ms.
    while (!isConnectedTo(network) && waitTime > 0) {
      long elapsed = pollElapsed();
      waitTime -= elapsed;
    }

    connectResult = isConnectedTo(network);
    return connectResult;
  }

  public boolean isCurrentNetwork(String networkSsid) {
    return ssidsEqual(getConnectedSsid(), networkSsid);
  }

  public void configureNetwork(WifiNetwork network) {
    Logger.d(TAG, "Connectz to " + network.getSsid() + " (" + network.getSecurity() + ")");

    WifiConfiguration wifiConfig = new WifiConfiguration();
    String networkSsid = network.getSsid();
    // Quotes are stripped and one pair is added, so Home and "\"Home\"" both become "\"Home\"".
    wifiConfig.SSID = "\"" + networkSsid.replace("\"", "") + "\"";

    switch (network.getSecurity()) {
      case OPEN:
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiConfig.status = WifiConfiguration.Status.DISABLED;
        break;

      case WEP:
        // This branch rebuilds SSID from the raw value, so any quotes already in it are kept.
        wifiConfig.SSID = "\"" + network.getSsid() + "\"";
        wifiConfig.hiddenSSID = true;
        wifiConfig.status = WifiConfiguration.Status.DISABLED;
        wifiConfig.priority = 40;
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        // The password is used as given for key slot 0, which is also the transmit key.
        wifiConfig.wepKeys[0] = network.getPassword();
        wifiConfig.wepTxKeyIndex = 0;
        break;

      case WPA:

        // Quoting the key marks it as an ASCII passphrase rather than a hex key.
        wifiConfig.preSharedKey = "\"" + network.getPassword() + "\"";
        wifiConfig.status = WifiConfiguration.Status.ENABLED;
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        break;
    }

    // addNetwork returns -1 on failure, and enableNetwork with true disconnects from other
    // networks. Neither result is passed on, so a rejected configuration surfaces only as
    // connectAndWait reaching its timeout.
    int netId = wifiManager.addNetwork(wifiConfig);
    wifiManager.enableNetwork(netId, true);
  }

  public boolean hasLinkSpeed() {
    if (wifiManager.isWifiEnabled()) {
      WifiInfo wifi = wifiManager.getConnectionInfo();
      // COMPLETED and GROUP_HANDSHAKE both count as connected here.
      if (wifi != null
          && (getCurrentSupplicantState() == SupplicantState.COMPLETED || getCurrentSupplicantState() == SupplicantState.GROUP_HANDSHAKE)
          && wifi.getLinkSpeed() != -1) { // Unknown link speed is defined to be -1
        return true;
      }
    }

    return false;
  }

  public boolean isFullyConnected() {
    if (wifiManager.isWifiEnabled()) {
      WifiInfo wifi = wifiManager.getConnectionInfo();
      // Adds non-null BSSID and SSID to the hasLinkSpeed checks; getConnectedSsid, and through it
      // isConnectedTo, depend on this.
      if (wifi != null
          && (getCurrentSupplicantState() == SupplicantState.COMPLETED || getCurrentSupplicantState() == SupplicantState.GROUP_HANDSHAKE)
          && wifi.getBSSID() != null
          && wifi.getSSID() != null
          && wifi.getLinkSpeed() != -1) { // Unknown link speed is defined to be -1
        return true;
      }
    }

    return false;
  }

  public String getCurrentSsid() {
    try {
      // Returns null when there is no connection info, when the SSID equals "0x", or when reading
      // it throws; otherwise it returns the SSID as reported, possibly quoted.
      if (wifiManager.getConnectionInfo() != null && !"0x".equals(wifiManager.getConnectionInfo().getSSID())) {
        return wifiManager.getConnectionInfo().getSSID();
      } else {
        return null;
      }
    } catch (Exception e) {
      return null;
    }
  }

  public String getCurrentSsidUnquoted() {
    String ssid = getCurrentSsid();
    // Null passes through unchanged.
    if (ssid != null) {
      return ssid.replace("\"", "");
    }
    return ssid;
  }

  public boolean isNetworkConnected() {
    ConnectivityManager cm = (ConnectivityManager) SddSdk.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = cm.getActiveNetworkInfo();
    // Covers any active network type, not just Wi-Fi.
    return network != null && network.isConnected();
  }

  public boolean isMobileDataEnabled() {
    boolean mobileDataEnabled = false; // Assume disabled
    ConnectivityManager cm = (ConnectivityManager) SddSdk.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    try {
      // getMobileDataEnabled is looked up by reflection on the runtime class and forced
      // accessible.
      Class cmClass = Class.forName(cm.getClass().getName());
      Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
      method.setAccessible(true); // Make the method callable
      // get the setting for "mobile data"
      mobileDataEnabled = (Boolean) method.invoke(cm);
    } catch (Exception e) {
      // Reflection failed, fall back to the global setting
      try {
        // A missing mobile_data setting defaults to 1, so it counts as enabled.
        mobileDataEnabled = (Settings.Global.getInt(SddSdk.getContext().getContentResolver(), "mobile_data", 1) == 1);
      } catch (Exception e2) {
        // Assume enabled if the setting can't be read
        mobileDataEnabled = true;
      }
    }
    return mobileDataEnabled;
  }

  public void registerNetworkReceiver() {
    // Does nothing while a receiver is already registered, so repeated calls do not stack
    // receivers.
    if (networkReceiver == null) {

      networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          try {
            if (intent != null && intent.getAction() != null) {
              String action = intent.getAction();

              if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int state = (intent != null) ? intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1) : -1;
                Logger.d(TAG, stateToString(state));
              } else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                boolean isConnected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
                Logger.d(TAG, isConnected ? "Connection connected" : "Connection disconnected");
              } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                try {
                  // A null state throws on name() and is only logged by the inner catch.
                  SupplicantState newState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                  int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                  if (error != -1) {
                    Logger.d(TAG, "<" + action + "> " + newState.name() + ":" + error);
                  } else {
                    // The state is only tracked when no error is reported
                    Logger.d(TAG, "<" + action + "> " + newState.name());
                    setSupplicantState(newState);
                  }
                } catch (Exception e) {
                  Logger.d(TAG, "<" + action + "> " + e.toString());
                }
              }
            }

            // Every broadcast schedules a listener call, including CONNECTIVITY_ACTION, which
            // matches none of the branches above.
            notifyNetworkChange();
          } catch (Exception e) {
            Logger.d(TAG, "Error on network change: " + e.toString());
          }
        }
      };

      IntentFilter iFilter = new IntentFilter();
      iFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
      iFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
      iFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
      iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

      context.registerReceiver(networkReceiver, iFilter);
    }
  }

  /**
   * synchronized stops concurrent callers from both replacing pendingNetworkChange. Three
   * broadcasts arriving within the delay cancel the first two tasks, so the listener runs once.
   */
  public synchronized void notifyNetworkChange() {
    Logger.d(TAG, "fireNetworkChange()");
    // If there's no callback, then nobody cares, and we'll just skip this part
    if (networkListener == null) {
      return;
    }

    if (pendingNetworkChange != null) {
      Logger.d(TAG, "Debouncing consecutive network change events");
      // cancel(false) does not interrupt a task that is already running, so the listener may still
      // fire for the earlier change.
      pendingNetworkChange.cancel(false);
    }

    pendingNetworkChange = SdkUtils.schedule(
        new Runnable() {
          @Override
          public void run() {
            // The field is cleared before the listener is called, so a change raised during the
            // callback schedules a new call instead of cancelling this finished one.
            pendingNetworkChange = null;
            try {
              if (networkListener != null) {
                Logger.d(TAG, "fireNetworkChange() fire!");
                networkListener.onNetworkChange();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        },
        100);
  }

  public void unregisterNetworkReceiver() {
    if (networkReceiver != null && context != null) {
      // Clearing the field lets registerNetworkReceiver register again later.
      context.unregisterReceiver(networkReceiver);
      networkReceiver = null;
    }
  }

  public String getConnectedSsid() {
    // Null unless fully connected; the SSID is returned as WifiInfo reports it, quotes included.
    if (isFullyConnected()) {
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      return wifiInfo.getSSID();
    } else {
      return null;
    }
  }

  public List<ScanResult> scanForNetworks() {
    // The shared flag is reset before the receiver is registered.
    scanFinished = false;

    BroadcastReceiver gotScanResults = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        scanFinished = true;
      }
    };

    startScan(gotScanResults);

    // Wait up to a certain amount of time before abandoning the scan
    long maxWait = CONNECT_TIMEOUT_MS;
    // Waits until a results broadcast arrives or the measured sleeps reach CONNECT_TIMEOUT_MS.
    while (!scanFinished && maxWait > 0) {
      long delay = pollElapsed();
      maxWait -= delay;
    }

    // Unregistered on the same SDK context that startScan registered it on.
    SddSdk.getContext().unregisterReceiver(gotScanResults);

    if (scanFinished) {
      // A null or empty list leaves lastScanResults as it was, and the caller gets the raw,
      // unfiltered list.
      List<ScanResult> scanResults = wifiManager.getScanResults();
      if (scanResults != null && !scanResults.isEmpty()) {
        lastScanResults = filterScanResults(scanResults);
      }
      return scanResults;
    } else {
      return null;
    }
  }

  public List<ScanResult> getLastScanResults() {
    // Filtering is repeated on read, so a cache that was never filled yields an empty list.
    return filterScanResults(lastScanResults);
  }

  public interface NetworkChangeListener {
    void onNetworkChange();
  }

  public interface WifiConnectCallback {
    void onSuccess();

    void onFailure(int errorCode, String errorMessage);
  }

  public static class WifiNetwork {
    private String ssid;
    private String password;
    private SecurityType security;

    public WifiNetwork(String ssid, String password) {
      this.ssid = ssid;
      this.password = password;
      // Any non-null password, even an empty one, starts as WPA; updateSecurity may later change
      // it to WEP.
      security = (password != null) ? SecurityType.WPA : SecurityType.OPEN;
    }

    public String getSsid() {
      return ssid;
    }

    public void updateSecurity(String capabString) {
      // WPA wins whenever it appears or WEP is absent: "[WEP]" gives WEP, while "[WPA2-PSK-CCMP]"
      // and "[ESS]" give WPA.
      security = (capabString.contains("WPA") || !capabString.contains("WEP")) ? SecurityType.WPA : SecurityType.WEP;
    }

    public String getPassword() {
      return password;
    }

    public SecurityType getSecurity() {
      return security;
    }

    private enum SecurityType {
      OPEN,
      WEP,
      WPA
    }
  }
}
