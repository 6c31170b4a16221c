/*
 * Performs the app connect call against a base URL and turns the JSON reply into a Session or a
 * numeric error. getUrl and getBody describe the request, with the body built from the optional
 * basestation credentials and user password; onSuccess and onError receive the outcome and forward
 * it to the ConnectCallback. The hostname verifier and socket factory are picked by serverType and
 * cached in fields on first use, and those same instances are handed to the Session. startTime,
 * taken in the constructor, lets onSuccess reject slow round trips and estimate the server clock.
 */
package com.cyrifen.client.sdk.hotspot;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.credentials.Credentials;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectRequest extends ApiRequest {
  private final static String LOG_TAG = "ConnectRequest";
  private final static String BSID_KEY = "bsid";
  private final static String PHONE_ID_KEY = "phoneId";
  private final static String PHONE_PASSWORD_KEY = "phonePassword";
  private final static String USER_PASSWORD_KEY = "userPassword";
  private final static String COMMUNICATION_TYPE_KEY = "communicationType";
  private final static String SESSION_ID_KEY = "sessionId";
  private final static String SESSION_SECRET_KEY = "sessionSecret";
  private final static String DATA_KEY = "data";
  private final static String IS_ADMIN_KEY = "isAdmin";
  private final static String IS_DEREGISTERED_KEY = "isDeregistered";
  private final static String IS_USER_DISABLED_KEY = "isUserDisabled";
  private final static String IS_PHONE_DISABLED_KEY = "isPhoneDisabled";
  private final static String HUB_VERSION_KEY = "hubVersion";
  private final static String SERVER_TIME_KEY = "serverTime";
  HostnameVerifier hostnameVerifier;
  SSLSocketFactory sslSocketFactory;
  private ConnectCallback callback;
  private int serverType;
  private String baseUrl;
  private Credentials basestation;
  private String userPassword;
  private long startTime;

  public ConnectRequest(ConnectCallback callback, int serverType, String baseUrl, Credentials basestation, String userPassword) {
    this.callback = callback;
    this.serverType = serverType;
    this.baseUrl = baseUrl;
    this.basestation = basestation;
    this.userPassword = userPassword;
    // Timing starts at construction, so the round trip measured in onSuccess also covers any delay
    // before the request is sent.
    this.startTime = Clock.now();
  }

  /**
   * Exceptions from the callback are swallowed so they cannot reach the outer catch in onSuccess
   * and cause a second report with code 4.
   */
  private void reportError(int err) {
    Logger.d(LOG_TAG, "Error: " + err);
    try {
      callback.onError(err);
    } catch (Exception e) {
    }
  }

  @Override
  public String getUrl() {
    return baseUrl + "app/connect";
  }

  @Override
  public void onError(int code) {
    reportError(code);
  }

  @Override
  public void onSuccess(HttpResponse httpResponse) {
    Logger.d(LOG_TAG, "HttpResponse: " + httpResponse.toString());
    try {
      // Only a successful status is parsed; otherwise 502 gives 9, 403 gives 32 and any other
      // status gives 7.
      if (httpResponse.isSuccess()) {
        try {
          JSONObject root = new JSONObject(httpResponse.getContent());
          // The flags are checked in order and only the first true one is reported, so a reply
          // with both isDeregistered and isUserDisabled set yields 10 alone.
          if (root.optBoolean(IS_DEREGISTERED_KEY, false)) {
            reportError(10);
          } else if (root.optBoolean(IS_USER_DISABLED_KEY, false)) {
            reportError(12);
          } else if (root.optBoolean(IS_PHONE_DISABLED_KEY, false)) {
            reportError(11);
          } else {
            String bsid = root.optString(BSID_KEY, basestation != null ? basestation.getBsid() : null);
            // sessionId and communicationType are required: getString and getInt throw
            // JSONException when they are missing, which is reported as 4, while the other fields
            // fall back to defaults.
            String sessionId = root.getString(SESSION_ID_KEY);
            String sessionSecret = root.optString(SESSION_SECRET_KEY, "-");
            int communicationType = root.getInt(COMMUNICATION_TYPE_KEY);
            String data = root.optString(DATA_KEY, "");
            boolean isAdmin = root.optBoolean(IS_ADMIN_KEY, false);
            boolean isBasestationOnline = root.optBoolean("isBasestationOnline", true);

            // A missing or zero serverTime leaves the estimate at 0 and skips the round-trip limit
            // entirely.
            long serverTime = root.optLong(SERVER_TIME_KEY, 0);
            long estimatedServerTimeAtResponse = 0;
            if (serverTime != 0) {
              long endTime = Clock.now();
              long roundTripTime = endTime - startTime;
              // A round trip over 60 * 1000 reports 59 and builds no Session.
              if (roundTripTime > 60 * 1000) {
                reportError(59);
                return;
              }
              // Half the round trip is added on the assumption that the reply was stamped midway;
              // serverTime 1,000,000 with a round trip of 400 gives 1,000,200.
              estimatedServerTimeAtResponse = serverTime + (roundTripTime / 2);
            }

            int hubVersion = root.optInt(HUB_VERSION_KEY, 0);
            String phoneSecret = basestation != null ? basestation.getPhoneSecret() : "-";

            // An unknown serverType makes the verifier or factory lookup throw a plain Exception,
            // which bypasses the JSONException handler and reaches the outer catch as code 4.
            Session session = new Session(serverType, communicationType,
                bsid, sessionId, baseUrl, sessionSecret, phoneSecret, isAdmin,
                getHostnameVerifier(), getSocketFactory(), userPassword, isBasestationOnline, hubVersion, estimatedServerTimeAtResponse);

            callback.onConnected(session, data);
          }
        } catch (JSONException jsonException) {
          try {
            reportError(4);
          } catch (Exception e) {
          }
        }
      } else if (httpResponse.getStatusCode() == 502) {
        reportError(9);
      } else if (httpResponse.getStatusCode() == 403) {
        reportError(32);
      } else {
        reportError(7);
      }
    } catch (Exception e) {
      reportError(4);
    }
  }

  @Override
  public String getBody() {
    // The body always carries communicationType 3; bsid, phoneId and phonePassword appear only
    // with credentials and userPassword only when non-null, so a password-only connect sends just
    // userPassword and communicationType.
    JsonBuilder jsonBuilder = new JsonBuilder();
    if (basestation != null) {
      jsonBuilder.put(BSID_KEY, basestation.getBsid());
      jsonBuilder.put(PHONE_ID_KEY, basestation.getPhoneId());
      jsonBuilder.put(PHONE_PASSWORD_KEY, basestation.getPhonePassword());
    }
    if (userPassword != null) {
      jsonBuilder.put(USER_PASSWORD_KEY, userPassword);
    }
    jsonBuilder.put(COMMUNICATION_TYPE_KEY, 3);
    return jsonBuilder.toString();
  }

  @Override
  public HostnameVerifier getHostnameVerifier() throws Exception {
    // The cached value short-circuits later calls, so serverType is evaluated once per request.
    if (hostnameVerifier != null) {
      return hostnameVerifier;
    }
    switch (serverType) {
      case SessionManager.TYPE_HOTSPOT:
        hostnameVerifier = SslHelper.ALLOW_ALL_VERIFIER;
        break;
      case SessionManager.TYPE_WEB:
        hostnameVerifier = SslHelper.STRICT_VERIFIER;
        break;
      case SessionManager.TYPE_LAN:
        // The LAN verifier is built from the credentials' bsid, so a LAN connect needs non-null
        // credentials.
        hostnameVerifier = new SslHelper.PinnedHostnameVerifier(basestation.getBsid());
        break;
      default:
        throw new Exception("Unknown server type during connect");
    }
    return hostnameVerifier;
  }

  @Override
  public SSLSocketFactory getSocketFactory() throws Exception {
    if (sslSocketFactory != null) {
      return sslSocketFactory;
    }
    // Web connections use the intermediate factory, while LAN and hotspot share a basestation
    // factory created from the SDK context.
    switch (serverType) {
      case SessionManager.TYPE_WEB:
        sslSocketFactory = SslHelper.createIntermediateSocketFactory();
        break;
      case SessionManager.TYPE_LAN:
        sslSocketFactory = SslHelper.createBasestationSocketFactory(SddSdk.getContext());
        break;
      case SessionManager.TYPE_HOTSPOT:
        sslSocketFactory = SslHelper.createBasestationSocketFactory(SddSdk.getContext());
        break;
      default:
        throw new Exception("Unknown server type during connect");
    }
    return sslSocketFactory;
  }

  public interface ConnectCallback {
    void onError(int errorCode);

    void onConnected(Session session, String data);
  }
}
