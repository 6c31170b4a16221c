/*
 * Keeps each Credentials as encrypted JSON in one private SharedPreferences file, one entry per
 * bsid under a prefixed key. The same file also holds an encrypted JSON array for the order and a
 * plaintext salt. The constructor builds an Encryptor from a secret derived from the device's
 * ANDROID_ID and from that salt, which is created once and kept across clears. Every write goes
 * through saveEncrypted and every read through readDecrypted. Single reads report problems as
 * CredentialsException, while bulk reads skip entries that fail to decrypt or parse.
 */
package com.cyrifen.client.sdk.credentials;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferencesCredentialStore extends CredentialStore {

    /**
     * Also used by CredentialManager to locate this store's XML file for the migration check.
     */
    public static final String PREFS_NAME = "bsPreferences4";

    private static final String LEGACY_TAG = "Storage4";
    private static final int SCHEMA_VERSION = 3;

    private static final String SECRET_KEY_PREFIX = "SECRET_KEY_PREFIX_PLACEHOLDER";
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Credential keys are this prefix plus the bsid, so bsid 12AB is stored under bs12AB.
     * getStoredKeys selects entries by this prefix, so other keys, such as the order and salt
     * keys, must not start with it.
     */
    private static final String KEY_PREFIX = "bs";
    private static final String ORDER_KEY = "order";
    private static final String SALT_KEY = "saltyDog";
    /**
     * With BASE64_FLAGS, 16 random bytes encode to a 22-character string, since padding is
     * dropped.
     */
    private static final int SALT_LENGTH = 16;

    private static final int BASE64_FLAGS = (Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);

    private final Context context;
    private final Encryptor encryptor;

    public PreferencesCredentialStore(Context context) throws Exception {
        this.context = context;
        // Secret and salt must both exist before the Encryptor is built. On a first run
        // getOrCreateSalt writes the salt, and any exception from the Encryptor propagates to the
        // caller.
        String secret = getEncryptionSecret();
        String salt = getOrCreateSalt();
        encryptor = new Encryptor(secret, salt);
    }

    private boolean saveEncrypted(String key, String plaintext) {
        try {
            String ciphertext = encryptor.encrypt(plaintext);
            // commit() writes synchronously and returns false on failure, and an encryption error
            // also yields false. The public callers in this class do not check the result.
            return getPreferences().edit().putString(key, ciphertext).commit();
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * defaultValue is returned only when the key is absent. Decryption errors propagate to the caller.
     */
    private String readDecrypted(String key, String defaultValue) throws Exception {
        String ciphertext = getPreferences().getString(key, null);
        if (ciphertext != null) {
            return encryptor.decrypt(ciphertext);
        }
        return defaultValue;
    }

    private static String toPrefixedKey(String bsid) {
        return KEY_PREFIX + bsid;
    }

    private void removeKey(String key) {
        getPreferences().edit().remove(key).commit();
    }

    private String getEncryptionSecret() {
        // The secret joins a fixed prefix with the device's ANDROID_ID, so each construction on
        // that device rebuilds it the same way.
        String id = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return SECRET_KEY_PREFIX + id;
    }

    private String getOrCreateSalt() {
        // The salt is kept in plaintext because it is needed before the encryptor exists. It is
        // generated only when no salt entry is present.
        String salt = getPreferences().getString(SALT_KEY, null);
        if (salt == null) {
            byte[] buffer = SecureRandomBytes.getInstance().randomBytes(SALT_LENGTH);
            salt = Base64.encodeToString(buffer, BASE64_FLAGS);
            getPreferences().edit().putString(SALT_KEY, salt).commit();
        }
        return salt;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Also removes the order entry, not only credentials. The salt stays, as the encryptor goes on
     * using it.
     */
    private void clearAll() {
        String salt = getPreferences().getString(SALT_KEY, null);
        // SharedPreferences.Editor applies clear() before any puts in the same edit, so the salt
        // written back survives the clear.
        getPreferences().edit().clear().putString(SALT_KEY, salt).commit();
    }

    private List<String> getStoredKeys() {
        List<String> keys = new ArrayList<String>();
        // getAll() returns every entry, including the salt and the order, so only keys with the
        // prefix are kept.
        Map<String, ?> all = getPreferences().getAll();
        for (Map.Entry<String, ?> item : all.entrySet()) {
            try {
                if (item.getKey().startsWith(KEY_PREFIX)) {
                    keys.add(item.getKey());
                }
            }
            catch (Exception e) {
            }
        }
        return keys;
    }

    // -----
    // Public methods that do the work
    // -----

    @Override
    public void migrateLegacy() {
        // nothing to migrate for this store
    }

    @Override
    public int setBasestationOrder(String[] bss) {
        // A null array writes nothing; both paths return 0.
        if (bss == null) {
            return 0;
        }
        JSONArray ordered = new JSONArray();
        for (int i=0; i<bss.length; i++) {
            ordered.put(bss[i]);
        }
        // For example, {"testBsid3","testBsid1"} is stored as the encrypted text of
        // ["testBsid3","testBsid1"].
        saveEncrypted(ORDER_KEY, ordered.toString());
        return 0;
    }

    @Override
    public Credentials getCredentials(final String bsid) throws CredentialManager.CredentialsException {
        // Checked first, because toPrefixedKey would otherwise build the key bsnull.
        if (bsid == null) {
            throw new CredentialManager.CredentialsException("You need to specify a basestation Id");
        }

        try {
            String json = readDecrypted(toPrefixedKey(bsid), null);
            if (json == null) {
                throw new CredentialManager.CredentialsException("No credentials exist for " + bsid);
            }
            // Malformed JSON throws JSONException here, which is reported as corrupted. Missing
            // entries and decryption errors also end in CredentialsException.
            return new Credentials(json);
        }
        catch(JSONException e) {
            throw new CredentialManager.CredentialsException("Corrupted credentials for " + bsid);
        }
        catch(Exception e) {
            throw new CredentialManager.CredentialsException("Error getting credentials for " + bsid);
        }
    }

    @Override
    public void saveCredentials(final Credentials creds) {
        // Keyed only by bsid, so saving an existing bsid replaces its entry; flagged or edited
        // credentials are written back this way.
        saveEncrypted(toPrefixedKey(creds.getBsid()), creds.toJson().toString());
    }

    @Override
    public String[] getBasestationOrder() {
        try {
            String json = readDecrypted(ORDER_KEY, null);
            if (json != null) {
                JSONArray ord;
                try {
                    ord = new JSONArray(json);
                }
                catch (JSONException ex) {
                    // Order text that cannot be parsed is treated as an empty order instead of an
                    // error.
                    ord = new JSONArray();
                }
                String[] bss = new String[ord.length()];
                for (int i=0; i<ord.length(); i++) {
                    bss[i] = ord.getString(i);
                }
                return bss ;
            }
        }
        catch (Exception ex) {
        }
        // Reached when no order is stored or reading fails; callers get an empty array, not null.
        return new String[0]; // there is no order
    }

    @Override
    public void removeAllCredentials() {
        clearAll();
    }

    @Override
    public void removeCredentials(final String bsid) {
        // Only the credential entry is removed; the order entry keeps the bsid.
        removeKey(toPrefixedKey(bsid));
    }

    @Override
    public List<Credentials> getAllCredentials() {
        List<Credentials> credsList = new ArrayList<Credentials>();
        List<String> keys = getStoredKeys();
        for (String key : keys) {
            try {
                // An entry that fails to decrypt or parse is skipped, so one bad entry does not
                // hide the rest.
                Credentials creds = new Credentials(readDecrypted(key, null));
                credsList.add(creds);
            }
            catch (Exception ex) {
                // skip entries that cannot be read
            }
        }
        return credsList;
    }
}
