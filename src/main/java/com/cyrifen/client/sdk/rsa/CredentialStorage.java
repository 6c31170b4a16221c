/*
 * Stores string values by key in one EncryptedSharedPreferences file, created lazily with an
 * AES256-GCM master key, AES256-SIV key encryption and AES256-GCM value encryption. Every public
 * method is static and synchronized on the class. That also guards the lazy creation in getPrefs,
 * which is reached only through those methods.
 */
package com.cyrifen.client.sdk.rsa;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.cyrifen.client.sdk.SddSdk;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class CredentialStorage {
    public static class EntryNotFoundException extends Exception {}
    public static class StorageException extends Exception {}

    private static SharedPreferences prefs;
    private static final String PREFS_NAME = "v3storage";
    private static final String LOG_TAG = "CredentialStorage";

    private static Context appContext() {
        return SddSdk.getContext();
    }

    /**
     * @param key
     * @return value stored for key
     * @throws EntryNotFoundException thrown if entry not present.
     */
    public static synchronized String getValue(String key) throws EntryNotFoundException {
        // A missing key is reported by exception, never by a null return.
        String value = getPrefs().getString(key, null);
        if (value == null) {
            throw new EntryNotFoundException();
        }
        return value;
    }

    /**
     * @return always true
     */
    public static synchronized boolean putValue(String key, String value) {
        // commit writes synchronously; its boolean result is not checked.
        getPrefs().edit().putString(key, value).commit();
        return true;
    }

    private static SharedPreferences getPrefs() {
        // If creation throws, the error is printed and prefs stays null, so the next call tries
        // again.
        if (prefs == null) {
            try {
                MasterKey mainKey = new MasterKey.Builder(appContext(), MasterKey.DEFAULT_MASTER_KEY_ALIAS).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
                prefs = EncryptedSharedPreferences.create(
                        appContext(),
                        PREFS_NAME,
                        mainKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }
        }
        return prefs;
    }

    /**
     * @return always true
     */
    public static synchronized boolean removeValue(String key) {
        // Removing an absent key is not an error.
        getPrefs().edit().remove(key).commit();
        return true;
    }
}
