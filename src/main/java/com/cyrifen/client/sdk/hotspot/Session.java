/*
 * Holds one live connection to a hub: its key, name, base URL, signing keys, admin flag and
 * running time. It reacts to connection results, errors, network changes and foreground changes.
 * Requests sign text with sign and signPhone through HmacUtil, and on newer hubs encrypt data
 * through AesUtil with the phone sign key and a timestamp. A ConnectionMonitor polling listener
 * created in the constructor reports back through onConnectionResult and onConnectionError.
 * disconnect stops that listener and clears the connected flag, and when it is asked to reconnect
 * it also removes the session from SessionManager, which owns the list of sessions.
 */
package com.cyrifen.client.sdk.hotspot;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.rsa.AesUtil;
import com.cyrifen.client.sdk.rsa.HmacUtil;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class Session implements ConnectionMonitor.ConnectionListener {

    private static final String TAG = "Session";

    /**
     * onConnectionError tolerates this many non-403 errors before acting. Errors one to nine only
     * return, and the tenth triggers either a reconnect or killSession.
     */
    private static final int MAX_CONNECTION_ERRORS = 10;

    private static final String NETWORK_TAG = "SessionNetworkEvent";

    private int type;

    private String sessionKey;
    private String sessionName;
    private String baseUrl;
    private int communicationType;

    private boolean keepAlive = false;
    private boolean connected = false;

    private int connectionErrorCount = 0;

    /**
     * Time of the last wifi switcheroo attempt; onNetworkChanged uses it to allow one attempt per
     * 20000 units of Clock time.
     */
    private long lastSwitcherooTime = 0;

    private String sessionSigner;
    private String phoneSigner;

    /**
     * Holds the same string as the phone sign key; it is the key for encrypt and decrypt.
     */
    private String encryptionKey;

    /**
     * Created once in the constructor and never replaced. Background state, suspension and
     * disconnects only start or stop it.
     */
    private final ConnectionMonitor.PollingListener reconnector;

    /**
     * Version of the hub; 300 or above turns on payload encryption in usesEncryption.
     */
    private final int hubVersion;

    boolean admin;
    private boolean basestationOnline;

    private boolean credentialsActive = false;
    private boolean suspended = false;
    private boolean background = false;

    private final HostnameVerifier hostnameVerifier;
    private final SSLSocketFactory socketFactory;

    /**
     * Session time is accumulatedTime plus the time elapsed since startTime; see getTime.
     */
    private long accumulatedTime;
    private long startTime;

    /**
     * Only checked for emptiness in onConnectionError, to choose between killSession and reconnect
     * for LAN sessions.
     */
    private final String userPassword;

    public Session(int type, int communicationType,
                   String sessionKey,
                   String sessionName,
                   String baseUrl,
                   String sessionSignKey,
                   String phoneSignKey,
                   boolean admin,
                   HostnameVerifier verifier,
                   SSLSocketFactory socketFactory,
                   String userPassword,
                   boolean basestationOnline,
                   int hubVersion,
                   long accumulatedTime) {

        this.sessionKey = sessionKey;
        this.sessionName = sessionName;
        this.baseUrl = baseUrl;
        this.type = type;
        this.communicationType = communicationType;
        this.admin = admin;
        this.basestationOnline = basestationOnline;
        this.socketFactory = socketFactory;
        this.hostnameVerifier = verifier;
        this.userPassword = userPassword;

        // Both signers only store the key strings; the HMAC is computed on each call to sign and
        // signPhone.
        initSessionSigner(sessionSignKey);
        initPhoneSigner(phoneSignKey);

        encryptionKey = phoneSignKey;

        // The session passes itself as both arguments.
        reconnector = ConnectionMonitor.create(this, this, communicationType);

        this.hubVersion = hubVersion;

        // A new session starts connected. Only disconnect and setSuspended(true) clear the flag,
        // and nothing sets it back to true.
        this.connected = true;

        this.accumulatedTime = accumulatedTime;
        this.startTime = Clock.now();
    }

    /**
     * A reconnect is a disconnect that also removes the session from SessionManager by name.
     */
    private void reconnect() {
        disconnect(true);
    }

    // Does nothing.
    private void killSession() {
    }

    // Does nothing; the number of tries is ignored.
    private void switcheroo(int numTries) {
    }

    private void initSessionSigner(String key) {

        try {
            sessionSigner = key;
        } catch (Exception e) {
        }
    }

    private void initPhoneSigner(String key) {
        try {
            phoneSigner = key;
        } catch (Exception e) {
        }
    }

    /**
     * If HmacUtil throws, callers get the string "error" instead of an exception, so a signature
     * comparison against it reports a mismatch.
     */
    public String sign(String message) {

        try {
            return HmacUtil.hmacSha256Base64(sessionSigner, message);
        } catch (Exception e) {
        }

        return "error";
    }

    public String signPhone(String message) {

        try {
            return HmacUtil.hmacSha256Base64(phoneSigner, message);
        } catch (Exception e) {
        }

        return "error";
    }

    /**
     * The timestamp string goes to AesUtil along with the key, so decrypt needs the same
     * timestamp. The cause is logged and replaced by a generic exception.
     */
    public String encrypt(String data, String timestamp) throws Exception {
        try {

            return AesUtil.encrypt(encryptionKey, timestamp, data);

        } catch (Exception e) {
            Logger.d(TAG, e.toString());
            throw new Exception("Could not encrypt data packet");
        }
    }

    /**
     * Unlike encrypt, exceptions from AesUtil propagate unchanged.
     */
    public String decrypt(String data, String timestamp) throws Exception {

        Logger.d(TAG, "Decrypting data... = " + data);

        String result = AesUtil.decrypt(encryptionKey, timestamp, data);

        Logger.d(TAG, "Decrypted data = " + result);

        return result;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public boolean isAdmin() {
        return admin;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * A session whose key or name is null never matches, not even a null argument.
     */
    public boolean matchesKey(String key) {
        return sessionKey != null && sessionKey.equals(key);
    }

    public boolean matchesName(String name) {
        return sessionName != null && sessionName.equals(name);
    }

    /**
     * Passing TYPE_ANY matches every session, whatever its own type.
     */
    public boolean matchesType(int type) {
        return type == SessionManager.TYPE_ANY || this.type == type;
    }

    public boolean isHotspot() {
        return type == SessionManager.TYPE_HOTSPOT;
    }

    public boolean isLan() {
        return type == SessionManager.TYPE_LAN;
    }

    public boolean isWeb() {
        return type == SessionManager.TYPE_WEB;
    }

    public int getType() {
        return type;
    }

    /**
     * Closes the underlying connections. Also kills the Reconnector but doesn't destroy it.
     */
    public void close() {

        disconnect(false);
    }

    public void cancelReconnect() {
        if (reconnector != null) {
            reconnector.stop();
        }
    }

    /**
     * Marks the session unconnected and stops polling first. When reconnecting, SessionManager
     * then closes the session again, which repeats this path with no removal, and fires a
     * credentials event. Finally a NetworkHotspotConnection is told to refresh its state.
     */
    private void disconnect(boolean attemptReconnect) {

        connected = false;

        cancelReconnect();

        if (attemptReconnect) {
            SessionManager.removeSessionByName(sessionName);
        }

        if (SddSdk.getInstance().getHotspotConnection() instanceof NetworkHotspotConnection) {
            ((NetworkHotspotConnection) SddSdk.getInstance().getHotspotConnection()).updateConnectionState();
        }
    }

    /**
     * Any successful result resets the error streak, and the signed JSON is handed to
     * ProcessManager under this session's key; dispatch failures are only logged.
     */
    @Override
    public void onConnectionResult(String signedJson) {

        Logger.d(TAG, "onConnectionResult() :::?");

        if (connectionErrorCount != 0) {
            Logger.d(TAG, "Resetting connection error count after successful request: "
                    + connectionErrorCount);
            connectionErrorCount = 0;
        }

        try {
            ProcessManager.dispatchResponse(sessionKey, signedJson);
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }

    }

    /**
     * A 403 skips the counter and reconnects at once. Other codes count up, and nothing else
     * happens below MAX_CONNECTION_ERRORS. At the limit, a LAN session with a non-empty user
     * password goes to killSession, and every other session reconnects. The counter is only reset
     * in onConnectionResult, so a web session that gets ten errors in a row, with no success
     * between them, reconnects on the tenth.
     */
    @Override
    public void onConnectionError(int errorCode) {

        try {

            Logger.d(TAG, "onConnectionError(): " + errorCode);

            if (errorCode == 403) {
                Logger.d(TAG, "403 received, killing session");
            } else {

                connectionErrorCount += 1;

                Logger.d(TAG, "Connection error: " + connectionErrorCount);

                if (connectionErrorCount < MAX_CONNECTION_ERRORS) {
                    return;
                }

                Logger.d(TAG, "Too many network errors, killing connection");

                if (type == SessionManager.TYPE_LAN && SdkUtils.isNotEmpty(userPassword)) {
                    killSession();
                    return;
                }
            }

            reconnect();
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }
    }

    /**
     * Called on the old session with its replacement. The new session is registered, which closes
     * any session with the same key, moved to background if the app is not in the foreground, and
     * has its monitor started even if it was just stopped by setBackground. This session is then
     * disconnected through reconnect, and listeners hear of the change.
     */
    public void onReconnected(Session session, String bsid) {

        Logger.d(TAG, "Reconnect successful.");

        SessionManager.addSession(session);

        if (!SddSdk.isForeground()) {
            session.setBackground(true);
        }

        // Start a new reconnector
        session.startReconnector();

        // Disconnect the current (old) session
        reconnect();

        // Signal credentials event
        SddSdk.getInstance().fireCredentialsEvent();
    }

    public void onWebReconnectError(int errorType) {
        Logger.d(TAG, "Web reconnect error; " + errorType);
        reconnect();
    }

    /**
     * Each type decides whether the change kills the session. LAN survives while wifi is present.
     * Without wifi but with LAN or internet, it tries a switcheroo and stays up. With no network
     * at all, it disconnects. A web session survives with internet or LAN, a hotspot session needs
     * wifi, and unknown types are ignored.
     */
    public void onNetworkChanged(boolean hasWifi, boolean hasLan, boolean hasInternet, boolean isRoaming) {

        String message = null;

        switch (type) {
            case SessionManager.TYPE_LAN:

                if (!hasWifi) {
                    message = "Killing lan session - no wifi / internet";

                    // Example: with lastSwitcherooTime at 100000, a change at 115000 fails the
                    // test 115000 > 120000 and only logs, while a change at 120001 attempts again.
                    if (hasLan || hasInternet) {

                        // LAN
                        if (Clock.now() > lastSwitcherooTime + 20000) {
                            Logger.d(NETWORK_TAG, "No wifi. Attempting wifi switcheroo");
                            lastSwitcherooTime = Clock.now();
                            switcheroo(10);
                            return;
                        } else {
                            Logger.d(NETWORK_TAG, "No wifi. Switcheroo already scheduled");
                            return;
                        }
                    }
                } else {
                    return;
                }

                break;

            case SessionManager.TYPE_WEB:

                if (hasInternet || hasLan) {
                    return;
                }
                message = "Killing web session - no wifi / internet";
                break;
            case SessionManager.TYPE_HOTSPOT:

                if (hasWifi) {
                    return;
                }
                message = "Killing hotspot session - no wifi";
                break;
            default:
                return;
        }

        if (message != null) {
            Logger.d(NETWORK_TAG, message);
        }

        // Uses disconnect(false), so the session stays in the list.
        // SessionManager.onNetworkChanged removes it after noticing the cleared connected flag.
        disconnect(false);
    }

    //
    //-------------------------------------------------------------------------
    //

    public void setBackground(boolean background) {
        // Acts only when the value actually changes: going to the background stops the monitor,
        // and coming back starts it.
        if (this.background != background) {

            Logger.d(TAG,
                    "Changing background state for " + sessionName + " from " + this.background + " to " + background);

            this.background = background;

            if (background) {
                reconnector.stop();
            } else {
                reconnector.start();
            }
        }
    }

    /**
     * Fires the credentials event only when the flag actually changes; any exception from it is
     * swallowed.
     */
    public void setCredentialsActive(boolean active) {
        if (credentialsActive != active) {
            this.credentialsActive = active;
            try {
                SddSdk.getInstance().fireCredentialsEvent();
            } catch (Exception e) {
            }
        }
    }

    public boolean isCredentialsActive() {
        return credentialsActive;
    }

    /**
     * Suspending clears connected and stops the monitor. Resuming only resets the flag; it neither
     * restarts polling nor sets connected. Either change refreshes a NetworkHotspotConnection.
     */
    public void setSuspended(boolean suspended) {
        if (this.suspended != suspended) {
            this.suspended = suspended;

            if (suspended) {
                connected = false;
                cancelReconnect();
            }

            if (SddSdk.getInstance().getHotspotConnection() instanceof NetworkHotspotConnection) {
                ((NetworkHotspotConnection) SddSdk.getInstance().getHotspotConnection()).updateConnectionState();
            }
        }
    }

    public boolean isBasestationOnline() {
        return basestationOnline;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public boolean isInBackground() {
        return background;
    }

    /**
     * Only false has an effect: it reconnects, which disconnects this session and drops it from
     * SessionManager. SessionRequest2 passes true on success and false on a 502.
     */
    public void onForegroundChanged(boolean foreground) {
        if (!foreground) {
            reconnect();
        }
    }

    /**
     * Example: with accumulatedTime 5000 and startTime 1000, a call when Clock.now() is 4000
     * returns 5000 + 3000 = 8000. SessionRequest2 signs this value and uses it as the encryption
     * timestamp.
     */
    public long getTime() {
        long delta = Clock.now() - startTime;
        return accumulatedTime + delta;
    }

    public SSLSocketFactory getSocketFactory() throws Exception {
        return socketFactory;
    }

    public HostnameVerifier getHostnameVerifier() throws Exception {
        return hostnameVerifier;
    }

    public boolean isConnected() {
        return connected;
    }

    public void startReconnector() {
        reconnector.start();
    }

    public int getHubVersion() {
        return hubVersion;
    }

    /**
     * Example: a hub at version 300 gets encrypted payloads, while one at 299 gets plain data.
     */
    public boolean usesEncryption() {
        return hubVersion >= 300;
    }
}
