/*
 * Acts as the process-wide entry point of the SDK. One lazily created instance holds the context,
 * brand and app version set by initialise, plus two caches of hub connections keyed by hub id. In
 * normal mode, a connection is built on first request, and getHubConnection first checks the hub
 * against the rsa CredentialManager. In demo mode, setDemo fills the cache from DemoHubFactory and
 * hub lookups create nothing new. pauseNetworkActivity and resumeNetworkActivity stop and restart
 * the channels of the cached network connections, and the methods that change shared state
 * synchronize on the instance.
 */
package com.cyrifen.client.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.cyrifen.client.sdk.demo.DemoHubFactory;
import com.cyrifen.client.sdk.hotspot.LegacyHubConnection;
import com.cyrifen.client.sdk.hotspot.NetworkHotspotConnection;
import com.cyrifen.client.sdk.credentials.Credentials;
import com.cyrifen.client.sdk.model.legacy.LegacyData;
import com.cyrifen.client.sdk.network.HttpClient;
import com.cyrifen.client.sdk.network.NetworkHubConnection;
import com.cyrifen.client.sdk.rsa.CredentialManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SddSdk {
    private static final String TAG = "SddSdk";
    /**
     * Created on the first getInstance call and never replaced, so every caller shares the same
     * caches and settings.
     */
    @SuppressLint("StaticFieldLeak")
    private static SddSdk instance;
    private static final boolean DEBUG = SdkBuildConfig.DEBUG;
    private String appVersion;
    /**
     * Null until initialise runs; isInitialised and getContext read it directly.
     */
    private Context context;
    private boolean networkActivityEnabled = true;
    private Brand brand = null;
    private HotspotConnection hotspotConnection;
    /**
     * In demo mode this map holds the demo hubs and also serves as the list of registered ids.
     */
    private final Map<String, HubConnection> hubConnections = new HashMap<>();
    private boolean demoMode = false;
    /**
     * Kept apart from hubConnections, so one hub id can have a network connection and a legacy
     * connection at the same time.
     */
    private final Map <String, HubConnection> legacyHubConnections = new HashMap<String, HubConnection> ( );

    private SddSdk() {
    }

    /**
     * Goes through getInstance, so before initialise it returns null rather than failing.
     */
    public static Context getContext() {
        return getInstance().context;
    }

    public synchronized static SddSdk getInstance() {
        if (instance == null) {
            instance = new SddSdk();
        }
        return instance;
    }

    @Deprecated
    public static boolean isForeground() {
        return true;
    }

    /**
     * Both credential removal and cache eviction swallow their exceptions. The callback therefore
     * gets onSuccess(null) on an SddExecutor thread even when the hub id was unknown.
     */
    public synchronized void deregisterCredentials(String hubId, final SddCallback callback) {
        try {
            CredentialManager.getInstance().removeCredentials(hubId);
        } catch (Exception e) {
        }
        try {
            if (hubConnections.containsKey(hubId)) {
                hubConnections.remove(hubId);
            }
            if (legacyHubConnections.containsKey ( hubId )) {
                legacyHubConnections.remove ( hubId);
            }
        } catch (Exception e) {
        }
        SddExecutor.execute ( new Runnable ( ) {
            @Override
            public void run() {
                callback.onSuccess ( null );
            }
        } );
    }

    @Deprecated
    public void fireCredentialsEvent() {
        //NOOP
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Brand getBrand() {
        // A brand that was never set, or set to null, reads as Brand.NONE.
        return brand != null ? brand : Brand.NONE;
    }

    public synchronized HotspotConnection getHotspotConnection() {
        // Built once and then kept. Whether it is a demo or a network connection depends on
        // demoMode at the first call; setDemo resets it to null so the next call builds the other
        // kind.
        if (hotspotConnection == null) {
            hotspotConnection = demoMode ? DemoHubFactory.createConnection() : new NetworkHotspotConnection();
        }
        return hotspotConnection;
    }

    /**
     * Returns the cached connection, or creates and caches a NetworkHubConnection when the
     * credential store lists the hub id. In demo mode only the preloaded demo hubs are found.
     * Every miss leaves as SddException(69).
     */
    public synchronized HubConnection getHubConnection(String hubId) throws SddException {
        try {
            if (!hubConnections.containsKey(hubId)) {
                if (demoMode) {
                    throw new HubNotFoundException();
                }
                if (!CredentialManager.getInstance().getAllHubIds().contains(hubId)) {
                    throw new HubNotFoundException();
                }
                NetworkHubConnection connection = new NetworkHubConnection(hubId);
                hubConnections.put(hubId, connection);
            }
            return hubConnections.get(hubId);
        } catch (HubNotFoundException e) {
            throw new SddException(69);
        }
    }

    /**
     * Unlike getHubConnection, no credential check is made: outside demo mode any hub id gets a
     * LegacyHubConnection.
     */
    public synchronized HubConnection getHubConnectionLegacy(String hubId) throws SddException {
        try {
            if (!legacyHubConnections.containsKey(hubId)) {
                if (demoMode) {
                    throw new HubNotFoundException();
                }
                LegacyHubConnection connection = new LegacyHubConnection(hubId);
                legacyHubConnections.put(hubId, connection);
            }
            return legacyHubConnections.get(hubId);
        } catch (HubNotFoundException e) {
            throw new SddException(69);
        }
    }

    public List<String> getRegisteredHubIds() {
        // In demo mode this returns a copy of the cache keys, so changes to the returned list do
        // not reach the cache.
        return demoMode ? new ArrayList<>(hubConnections.keySet())  : CredentialManager.getInstance().getAllHubIds();
    }

    @Deprecated
    public LegacyData getRegisteredHubLegacyData(String hubId) throws SddException {
        try {
            LegacyData legacyData;
            // Demo data comes from DemoHubFactory. Otherwise the admin flag, name and product type
            // are copied from the stored credentials, read through the credentials package's
            // CredentialManager rather than the rsa one. A CredentialsException becomes
            // SddException(69).
            if (demoMode) {
                return DemoHubFactory.getHub(hubId).getLegacyData();
            } else {
                try {
                    Credentials creds = com.cyrifen.client.sdk.credentials.CredentialManager.getCredentials (hubId);
                    legacyData = new LegacyData();
                    legacyData.admin = creds.isAdmin();
                    legacyData.name = creds.getName();
                    legacyData.productType = creds.getProductType();
                } catch (com.cyrifen.client.sdk.credentials.CredentialManager.CredentialsException e) {
                    throw new HubNotFoundException();
                }
            }
            return legacyData;
        } catch (HubNotFoundException e) {
            throw new SddException(69);
        }
    }

    public String getSdkVersion() {
        return SdkBuildConfig.VERSION_NAME;
    }

    public void initialise(final Context context, Brand brand, String appVersion) {
        this.context = context;
        this.brand = brand;
        this.appVersion = appVersion;

        try {
            // With version 1.3.0 and a null app version this gives SddSdkAndroid_1.3.0-<brand
            // label>_???-<device name>. Any exception while building or setting it is ignored, and
            // initialise still completes.
            String libUserAgent =
                    "SddSdkAndroid_"
                            + getSdkVersion()
                            + "-"
                            + SdkUtils.brandLabel(brand)
                            + "_"
                            + (appVersion == null ? "???" : appVersion)
                            + "-"
                            + SdkUtils.deviceDisplayName();
            HttpClient.setUserAgent(libUserAgent);
        } catch (Exception e) {
        }

        Log.i(TAG, "SddSdk initialised for " + (brand != null ? brand.name() : "NULL") + ". Version " + getSdkVersion());
    }

    /**
     * Passing a null context to initialise leaves this false.
     */
    public boolean isInitialised() {
        return context != null;
    }

    public boolean isNetworkActivityEnabled() {
        return networkActivityEnabled;
    }

    public synchronized void pauseNetworkActivity() {
        Logger.debug(TAG, "pauseNetworkActivity()");
        // Acts only when the state actually changes, so repeated calls do nothing. Only
        // NetworkHubConnection channels and a NetworkHotspotConnection are stopped; legacy and
        // demo connections are left as they are.
        if (networkActivityEnabled) {
            networkActivityEnabled = false;
            
            //stop all network based activity
            for(HubConnection hubConnection : hubConnections.values()) {
                if (hubConnection != null
                    && hubConnection instanceof NetworkHubConnection) {
                    ((NetworkHubConnection) hubConnection).stopChannels();
                }
            }
            if (hotspotConnection != null
                    && hotspotConnection instanceof NetworkHotspotConnection) {
                ((NetworkHotspotConnection) hotspotConnection).pauseNetworkActivity();
            }
        }
    }

    /**
     * Blocking form: hands an SddFutureCallback to the callback overload and returns the hub id
     * read back through getOrThrow.
     */
    public String registerNewCredentials(String accessCode, String hubName) throws SddException {
        SddFutureCallback<String> callback = new SddFutureCallback<>();
        registerNewCredentials(accessCode, hubName, callback);
        return callback.getOrThrow();
    }

    public void registerNewCredentials(final String accessCode, final String hubName, final SddCallback<String> callback) {
        // Registration is refused in demo mode: the callback gets error 29 on an SddExecutor
        // thread and no HubRegistration is made.
        if (demoMode) {
            SddExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(29);
                }
            });
        }
        else {
            CallbackAdapter<String> adapter = new CallbackAdapter<String>(callback) {
                @Override
                public void onSuccess(String hubId) {
                    // a cached connection of the hub reads the new credentials
                    HubConnection cached;
                    // Only the map read holds the SddSdk lock, the same monitor the synchronized
                    // methods use. refreshHubState and the forwarded onSuccess run outside it.
                    synchronized (SddSdk.this) {
                        cached = hubConnections.get(hubId);
                    }
                    if (cached instanceof NetworkHubConnection) {
                        ((NetworkHubConnection) cached).refreshHubState();
                    }
                    super.onSuccess(hubId);
                }
            };
            // The adapter is set before execute, so a successful result passes through the refresh
            // step above before it reaches the caller's callback.
            final HubRegistration registration = new HubRegistration(accessCode, hubName, false);
            registration.setCallback(adapter);
            registration.execute();
        }
    }

    public synchronized void resumeNetworkActivity() {
        Logger.debug(TAG, "resumeNetworkActivity()");
        // Mirrors pauseNetworkActivity: it acts only when paused, restarts the channels of cached
        // NetworkHubConnection objects and resumes a NetworkHotspotConnection.
        if (!networkActivityEnabled) {
            networkActivityEnabled = true;
            
            //start all network based activity
            for(HubConnection hubConnection : hubConnections.values()) {
                if (hubConnection != null
                        && hubConnection instanceof NetworkHubConnection) {
                    ((NetworkHubConnection) hubConnection).startChannels();
                }
            }
            if (hotspotConnection != null
                    && hotspotConnection instanceof NetworkHotspotConnection) {
                ((NetworkHotspotConnection) hotspotConnection).resumeNetworkActivity();
            }
        }
    }

    public synchronized void setDemo(boolean demo) {
        // Switching modes drops every cached connection, so nothing built for one mode is handed
        // out in the other. Entering demo mode preloads the demo hubs, while leaving it starts
        // from empty caches. Setting the current mode again keeps the caches as they are.
        if (this.demoMode != demo) {
            this.demoMode = demo;
            hotspotConnection = null;
            hubConnections.clear();
            legacyHubConnections.clear();
            if (demoMode) {
                hubConnections.putAll(DemoHubFactory.registerDemoHubs());
            }
        }
    }

    public void setLogLevel(int level) {
        // Accepts 0 to 5 inclusive; a value such as 6 or -1 throws before Logger is touched.
        if (level > 5 || level < 0) {
            throw new IllegalArgumentException("Invalid Log Level");
        }
        Logger.setLevel(level);
    }

    /**
     * Thrown only inside the lookup methods, each of which turns it into SddException(69) before
     * returning.
     */
    public static class HubNotFoundException extends Exception {
    }
}
