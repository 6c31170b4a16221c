/*
 * Keeps per-hub credentials in CredentialStorage: each entry is JSON under "hubs.<hubId>", and a
 * JSON array of known ids is stored under "hubIds". It also consults the legacy manager in the
 * sdk.credentials package, merging ids from both stores and deleting from both on removal.
 * Temporary tokens live only in an in-memory map. getCredentials overlays one onto a stored entry
 * that has no token, and storeTemporaryToken clears the stored token so that overlay applies until
 * a scheduled expiry. setPassword, clearPassword, setToken and storeTemporaryToken use the loaded
 * entry without a null check, so the hub must already have a stored entry.
 */
package com.cyrifen.client.sdk.rsa;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.credentials.Credentials;
import com.cyrifen.client.sdk.network.NetworkHubConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;

public class CredentialManager {
    private static final String LOG_TAG = "CredentialManager";
    private static CredentialManager instance;
    /**
     * Per-hub temporary tokens held only in memory and lost when the process ends. A null value
     * marks a token as cleared, so containsKey can be true while get returns null.
     */
    private final Map<String, String> temporaryTokens = new HashMap<>();

    private CredentialManager() { }

    /**
     * Singleton pattern
     */
    public static synchronized CredentialManager getInstance() {
        if (instance == null) {
            instance = new CredentialManager();
        }
        return instance;
    }

    private boolean saveHubIds(List<String> hubIds) {
        JSONArray jArray = new JSONArray();
        for (String id : hubIds) {
            jArray.put(id);
        }
        return CredentialStorage.putValue(hubIdsKey(), jArray.toString());
    }

    private boolean saveCredentials(CredentialEntry credentialEntry) {
        String data = CredentialEntry.toJson(credentialEntry);
        return CredentialStorage.putValue(hubKey(credentialEntry.getHubId()), data);
    }

    private static String hubIdsKey() {
        return "hubIds";
    }

    /**
     * Ids of legacy credentials not flagged for deletion, taken from each one's getBsid value.
     */
    private List<String> getLegacyHubIds() {
        return com.cyrifen.client.sdk.credentials.CredentialManager.getActiveCredentials().stream()
                .filter(c -> !c.isToDelete())
                .map(c -> c.getBsid())
                .collect(Collectors.toList());
    }

    /**
     * Returns an empty list if the entry could not be found or decoded
     */
    private List<String> loadHubIds() {
        // A new mutable list is returned each time; callers add or remove ids and then write it
        // back with saveHubIds.
        List<String> output = new ArrayList<>();
        String json = null; // for cleaner logging
        try {
            json = CredentialStorage.getValue(hubIdsKey());
            JSONArray jArray = new JSONArray(json);
            for (int i = 0; i < jArray.length(); ++i) {
                output.add(jArray.getString(i));
            }
        } catch (CredentialStorage.EntryNotFoundException e) {
            Logger.d(LOG_TAG, "getHubIds() error. Could not find hubIds entry. Using empty");
        } catch (JSONException e) {
            Logger.d(LOG_TAG, "getHubIds() error. Could not decode hubIds entry: " + (json != null ? json : "null"));
        }
        return output;
    }

    private static String hubKey(String hubID) {
        return "hubs." + hubID;
    }

    private void deleteLegacyCredentials(String hubId) {
        com.cyrifen.client.sdk.credentials.CredentialManager.removeCredentials(hubId);
    }

    /**
     * Returns null if it could not be found
     */
    public CredentialEntry getCredentials(String hubId) {
        String entryString = null;
        try {
            entryString = CredentialStorage.getValue(hubKey(hubId));
            CredentialEntry entry = CredentialEntry.fromJson(entryString);
            // A stored token takes precedence. The temporary token is set only on the returned
            // object and is not saved here.
            if (!entry.hasToken() && temporaryTokens.containsKey(hubId)) {
                String temporaryToken = temporaryTokens.get(hubId);
                if (temporaryToken != null) {
                    entry.setTemporaryToken(temporaryToken);
                }
            }
            return entry;
        } catch (CredentialStorage.EntryNotFoundException e) {
            Logger.d(LOG_TAG, "getCredentials() error: Could not find credentials entry for hubId " + hubId);
        } catch (JSONException e) {
            Logger.d(LOG_TAG, "getCredentials() error: Could not decode credentials entry: " + (entryString != null ? entryString : "null"));
        }
        return null;
    }

    /**
     * Returns true if the hub is stored only in the legacy storage
     */
    public boolean isLegacyOnlyHub(String id) {
        return getLegacyHubIds().contains(id) && !loadHubIds().contains(id);
    }

    /**
     * A legacy-only hub is judged by its legacy credentials and any other hub by its stored entry;
     * a missing stored entry counts as unusable.
     */
    private boolean isUsable(String hubId) {
        if (isLegacyOnlyHub(hubId)) {
            Credentials creds = getLegacyCredentials(hubId);
            return creds.hasUserPassword();
        } else {
            CredentialEntry entry = getCredentials(hubId);
            return entry != null && entry.hasUserPassword();
        }
    }

    /**
     * Returns non-null value if credentials exist in old version
     */
    public Credentials getLegacyCredentials(String hubId) {
        try {
            return com.cyrifen.client.sdk.credentials.CredentialManager.getCredentials(hubId);
        } catch (com.cyrifen.client.sdk.credentials.CredentialManager.CredentialsException e) {
            Logger.d(LOG_TAG, "getCredentialsLegacy() error: CredentialsInvalidException for hubId " + hubId);
        }
        return null;
    }

    /**
     * The entry is written before the id list, so if the list write fails the entry stays stored
     * but is not listed.
     */
    public boolean addCredentials(CredentialEntry entry) {
        // Save to individual hub boxes
        if (!saveCredentials(entry)) {
            Logger.d(LOG_TAG, "addCredentials() error: could not add new credentials");
            return false;
        }

        // Add to list of accessible hubIds for later
        List<String> ids = loadHubIds();
        // Skipping ids already present keeps the list free of duplicates when a hub's credentials
        // are replaced.
        if (!ids.contains(entry.getHubId())) {
            ids.add(entry.getHubId());
        }
        if (!saveHubIds(ids)) {
            Logger.d(LOG_TAG, "addCredentials() error: could not add to hubId list");
            return false;
        }

        return true;
    }

    private boolean deleteHubEntry(String hubId) {
        // Marks the temporary token cleared by storing null rather than removing the key, which is
        // why getCredentials checks the value for null.
        temporaryTokens.put(hubId, null);
        return CredentialStorage.removeValue(hubKey(hubId));
    }

    /**
     * The token is put in memory first, and then the persisted token is cleared so getCredentials
     * returns the temporary one. A timeout of zero or less means it never expires by itself.
     * Otherwise timeoutSec * 1000 converts to milliseconds, so 30 seconds becomes 30000.
     */
    public void storeTemporaryToken(final String hubId, final String token, long timeoutSec) {
        temporaryTokens.put(hubId, token);
        if (timeoutSec > 0) {
            SdkUtils.schedule(new Runnable() {
                @Override
                public void run() {
                    String currentToken = temporaryTokens.get(hubId);
                    // Expiry acts only if this same token is still current. A later
                    // storeTemporaryToken, setToken, clearToken or entry deletion replaces the map
                    // value and turns this task into a no-op.
                    if (token.equals(currentToken)) {
                        temporaryTokens.put(hubId, null);
                        // On expiry the stored token is cleared again and the hub's connection is
                        // disconnected; any exception from the lookup, the cast or the disconnect
                        // is ignored.
                        CredentialEntry entry = getCredentials(hubId);
                        entry.setToken(null);
                        saveCredentials(entry);
                        try {
                            NetworkHubConnection hubConnection = (NetworkHubConnection)SddSdk.getInstance().getHubConnection(hubId);
                            hubConnection.disconnect();
                        } catch (Exception e) { }
                    }
                }
            }, timeoutSec * 1000);
        }
        CredentialEntry entry = getCredentials(hubId);
        entry.setToken(null);
        saveCredentials(entry);
    }

    public void setPassword(String hubId, String password) {
        CredentialEntry entry = getCredentials(hubId);
        entry.setPassword(password);
        saveCredentials(entry);
    }

    public boolean removeCredentials(String hubId) {
        // Legacy credentials are removed first, and the result reflects only the removal from the
        // new storage.
        deleteLegacyCredentials(hubId);
        return removeV3Credentials(hubId);
    }

    public boolean removeV3Credentials(String hubId) {
        List<String> ids = loadHubIds();
        // hubId is a String, so this removes by value; an absent id leaves the list unchanged.
        ids.remove(hubId);
        saveHubIds(ids);

        // The result is true in every case; a failed entry deletion is only logged.
        if (!deleteHubEntry(hubId)) {
            Logger.d(LOG_TAG, "removeV3Credentials() error: could not remove credential entity");
        }
        return true;
    }

    public void clearPassword(String hubId) {
        CredentialEntry entry = getCredentials(hubId);
        entry.setPassword(null);
        saveCredentials(entry);
    }

    public void clearToken(String hubId) {
        // Unlike the other mutators this tolerates a missing entry; the temporary token is cleared
        // either way.
        temporaryTokens.put(hubId, null);
        CredentialEntry entry = getCredentials(hubId);
        if (entry != null) {
            entry.setToken(null);
            saveCredentials(entry);
        }
    }

    public void setToken(String hubId, String token) {
        // Clearing the temporary token first means the stored token is what getCredentials returns
        // afterwards.
        temporaryTokens.put(hubId, null);
        CredentialEntry entry = getCredentials(hubId);
        entry.setToken(token);
        saveCredentials(entry);
    }

    public List<String> getAllHubIds() {
        // Stored ids come first in their saved order, then legacy ids not already listed. For
        // example, stored [a, b] and legacy [b, c] give [a, b, c].
        List<String> output = loadHubIds();
        List<String> legacyIds = getLegacyHubIds();
        for (String id : legacyIds) {
            if (!output.contains(id)) {
                output.add(id);
            }
        }
        return output;
    }
}
