/*
 * Static entry point to one lazily created CredentialStore: every public credential method goes
 * through getStore(), which on first use runs the legacy-migration check and builds the
 * preferences-backed store. Each method that changes stored data fires SddSdk's credentials event
 * after the store call returns, either directly or through saveCredentials, so listeners can
 * reload. Removal has two stages. Flagging marks a Credentials and saves it back, after which
 * getActiveCredentials and getFlaggedCredentials split the stored set by that mark, while
 * removeCredentials and removeAllCredentials delete entries outright. startUnitTest replays a
 * timed script of these same calls on a Timer thread and logs the result after each tick.
 */
package com.cyrifen.client.sdk.credentials;

import android.content.Context;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CredentialManager {

    private static final String LOG_TAG = "Storage";
    /**
     * Public so that Credentials.flagForDeletion logs under the same tag as the removal methods
     * here.
     */
    public static final String TAG = "tagFlag";

    /**
     * Lazily created credential store, see {@link #getStore()}.
     */
    private static CredentialStore store;

    /**
     * Ordering of basestation ids
     * 
     * @param bsids
     */
    public static int setBasestationOrder(final String[] bsids) {
        // The store's return value is passed through as is, and the preferences store returns 0 on
        // every path. The event fires after the order has been written, and nothing checks that
        // the ids match stored credentials.
        int ret = getStore().setBasestationOrder(bsids);
        SddSdk.getInstance().fireCredentialsEvent();
        return ret;
    }

    /**
     * Get credentials for a specific basestation
     * 
     * @param bsid
     * @return credentials
     * @throws CredentialsException
     */
    public static Credentials getCredentials(final String bsid) throws CredentialsException {
        // Throws CredentialsException when bsid is null or when its entry is missing or cannot be
        // decrypted or parsed; reads fire no event.
        return getStore().getCredentials(bsid);
    }

    /**
     * Runs the legacy migration of the preferences store if its storage file exists.
     * 
     * @param ctx
     */
    private static void migrateLegacyStorage(Context ctx) {
        // The file checked is the current store's own preferences file, located by getStorageFile
        // from PREFS_NAME.
        boolean legacy4Exists =  storageFileExists(ctx, PreferencesCredentialStore.PREFS_NAME);

        Logger.debug(LOG_TAG, "Storage4 exists: " + legacy4Exists);
        if (legacy4Exists) {
            try {
                // migrateLegacy in the preferences store has an empty body, so the visible effect
                // here is constructing a store, which creates the salt entry when it is absent.
                // Any exception is ignored so that getStore() carries on.
                new PreferencesCredentialStore(ctx).migrateLegacy();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * The outcome is only logged: a missing file logs the failure message and nothing is thrown.
     */
    public static void deleteStorageFile(Context ctx, String fileName) {
        File credentialFile = getStorageFile(ctx, fileName);

        String msg = credentialFile.delete() ?
                "Successfully Deleted file: " : "Failed to Delete file: ";
        Logger.debug(LOG_TAG, msg + credentialFile.getAbsolutePath());
    }

    /**
     * Save credentials for a specific basestation
     * 
     * @param creds
     */
    public static void saveCredentials(Credentials creds) {
        getStore().saveCredentials(creds);
        SddSdk.getInstance().fireCredentialsEvent();
    }

    /**
     * Get an ordered sequence of basestation ids
     * 
     * @return
     */
    public static String[] getBasestationOrder() {
        return getStore().getBasestationOrder();
    }

    /**
     * Get active (not flagged for removal) credentials
     * 
     * @return
     */
    public static List<Credentials> getActiveCredentials() {
        // Reads every stored entry on each call and keeps those without the deletion mark. The
        // list is new each time, so changes to it or to its Credentials reach storage only through
        // saveCredentials.
        List<Credentials> active = new ArrayList<Credentials>();
        for (Credentials creds : getStore().getAllCredentials()) {
            if (!creds.isToDelete()) {
                active.add(creds);
            }
        }
        return active;
    }

    public static void flagForRemoval(String deletionBsid) {
        Logger.debug(TAG, "Storage.flagForRemoval() " + deletionBsid);

        try {
            // A missing or unreadable bsid makes getCredentials throw, which is logged below; then
            // nothing is saved and no event fires. On success the event fires from
            // saveCredentials.
            Credentials deletionCreds = getCredentials(deletionBsid);
            deletionCreds.flagForDeletion();
            saveCredentials(deletionCreds);
        }
        catch (Exception e) {
            Logger.debug(TAG, "Storage.flagForRemoval() exception: " + e.toString());
        }
    }

    public static boolean storageFileExists(Context ctx, String filename) {
        return getStorageFile(ctx, filename).exists();
    }

    public static File getStorageFile(Context ctx, String filename) {
        // Resolves the file beside the app's files directory. For example, name bsPreferences4
        // gives <data dir>/shared_prefs/bsPreferences4.xml, the place Android keeps
        // SharedPreferences files.
        return new File(ctx.getFilesDir().getParent() + "/shared_prefs/" + filename + ".xml");
    }

    /**
     * Get flagged for removal credentials
     * 
     * @return
     */
    public static List<Credentials> getFlaggedCredentials() {
        // Same scan as getActiveCredentials with the test inverted, so the two lists together hold
        // every entry that could be read.
        List<Credentials> flagged = new ArrayList<Credentials>();
        for (Credentials creds : getStore().getAllCredentials()) {
            if (creds.isToDelete()) {
                flagged.add(creds);
            }
        }
        return flagged;
    }

    public static void removeCredentials(String bsid) {
        Logger.debug(TAG, "removeCredentials() " + bsid);
        // Deletes the entry outright instead of flagging it. The preferences store leaves the
        // order entry unchanged, so a removed bsid can still appear in getBasestationOrder.
        getStore().removeCredentials(bsid);
        SddSdk.getInstance().fireCredentialsEvent();
    }

    public static void flagAllCredentialsForRemoval() {
        Logger.debug(TAG, "Storage.flagAllCredentialsForRemoval()");

        try {
            // Each active credential is flagged and saved separately, so the event fires once per
            // credential. Because the try wraps the whole loop, an exception on one credential
            // stops the rest, and the earlier ones stay flagged.
            for (Credentials creds : getActiveCredentials()) {
                creds.flagForDeletion();
                saveCredentials(creds);
            }
        }
        catch (Exception e) {
            Logger.debug(TAG, "flagAllCredentialsForRemoval exception: " + e.toString());
        }
    }

    public static void removeAllCredentials() {
        Logger.debug(TAG, "removeAllCredentials. ");
        // One event fires for the whole clear, however many entries were removed.
        getStore().removeAllCredentials();
        SddSdk.getInstance().fireCredentialsEvent();
    }

    /**
     * unitTestRunning is true while the startUnitTest timer task runs, and unitTestTick counts
     * its ticks.
     */
    static boolean unitTestRunning;

    static int unitTestTick;

    public static void startUnitTest() {

        // The flag is cleared only at tick 120 or when a tick throws, so a second call while the
        // script runs just logs and returns.
        if (unitTestRunning) {
            Logger.debug("storageTest-A1", "Cannot start unitTest, already in progress");
            return;
        }
        unitTestRunning = true;

        Timer t = new Timer();
        unitTestTick = 0;
        TimerTask tt = new TimerTask() {

            @Override
            public void run() {

                try {
                    // Ticks count timer runs from 1. Only the ticks listed below act, and every
                    // tick ends with the summary log.
                    unitTestTick++;

                    Credentials cr;

                    switch (unitTestTick) {
                    case 5:
                        Logger.debug("storageTest-A1", "Removing all credentials");
                        removeAllCredentials();
                        break;
                    case 10:
                        Logger.debug("storageTest-A1", "Adding credentials");
                        cr = new Credentials("testBsid1", "testPhoneId1", "testPhonePassword1", "testPhoneSecret1", "testName1",
                                false, "testUserPassword1");
                        saveCredentials(cr);
                        break;
                    case 30:
                        Logger.debug("storageTest-A1", "Removing credentials");
                        removeCredentials("testBsid1");
                        break;
                    case 50:
                        Logger.debug("storageTest-A1", "Adding credentials");
                        cr = new Credentials("testBsid1", "testPhoneId2", "testPhonePassword2", "testPhoneSecret2", "testName2",
                                false, "testUserPassword2");
                        saveCredentials(cr);
                        break;
                    case 55:
                        Logger.debug("storageTest-A1", "Replacing credentials");
                        // Same values as tick 50 under the same bsid, so this save overwrites the
                        // entry in place and the number of active credentials stays the same.
                        cr = new Credentials("testBsid1", "testPhoneId2", "testPhonePassword2", "testPhoneSecret2", "testName2",
                                false, "testUserPassword2");
                        saveCredentials(cr);
                        break;
                    case 60:
                        Logger.debug("storageTest-A1", "Adding credentials");
                        cr = new Credentials("testBsid3", "testPhoneId3", "testPhonePassword3", "testPhoneSecret3", "testName3",
                                true, "testUserPassword3");
                        saveCredentials(cr);
                        break;
                    case 65:
                        Logger.debug("storageTest-A1", "Setting basestation order to empty");
                        // An empty array is stored as an empty JSON array, so getBasestationOrder
                        // then returns a zero-length array.
                        setBasestationOrder(new String[]{});
                        break;
                    case 70:
                        Logger.debug("storageTest-A1", "Setting basestation order to bogus");
                        // Ids with no stored credentials are accepted and stored as given.
                        setBasestationOrder(new String[]{
                                "notReal1",
                                "fakeNumber2",
                                "invalidThree"
                        });
                        break;
                    case 75:
                        Logger.debug("storageTest-A1", "Setting real basestation order");
                        setBasestationOrder(new String[]{
                                "testBsid3",
                                "testBsid1"
                        });
                        break;
                    case 80:
                        // If testBsid3 is missing, getCredentials throws and the catch below
                        // aborts the whole script.
                        cr = getCredentials("testBsid3");
                        cr.clearUserPassword();
                        saveCredentials(cr);
                        break;
                    case 85:
                        cr = getCredentials("testBsid3");
                        cr.setUserPassword("testUserPassword3");
                        saveCredentials(cr);
                        break;
                    case 90:
                        cr = getCredentials("testBsid3");
                        cr.setUserPassword("testUserPassword3");
                        saveCredentials(cr);
                        break;
                    case 100:
                        Logger.debug("storageTest-A1", "Synchronous spam x10");
                        // Runs in order on the Timer thread, so each save finishes before the next
                        // read and the last stored password ends in 9.
                        for (int i=0; i<10; i++) {
                            Logger.debug("storageTest-A2", "Sync spam:" + i);
                            Credentials c = getCredentials("testBsid3");
                            c.setUserPassword("testUserPassword3" + i);
                            saveCredentials(c);
                        }
                        break;
                    case 110:
                        Logger.debug("storageTest-A1", "Asynchronous spam x10");
                        // Each thread reads, changes and saves on its own, so which of the ten
                        // passwords ends up stored depends on thread scheduling. Errors in these
                        // threads are only logged and do not stop the script.
                        for (int i=0; i<10; i++) {
                            final int index = i;
                            // Inside this loop, r is the local Runnable,
                            // and t below is a Thread and not the Timer.
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Logger.debug("storageTest-A2", "Async spam:" + index + ":" + Thread.currentThread().getId());
                                        Credentials c = getCredentials("testBsid3");
                                        c.setUserPassword("testUserPassword3" + index);
                                        saveCredentials(c);
                                    }
                                    catch (Exception e) {
                                        Logger.debug("storageTest-A1", "Async spam error: " + e.toString());
                                    }
                               }

                            };
                            Thread t = new Thread(r);
                            t.start();
                        }
                        break;
                    case 120:
                        Logger.debug("storageTest-A1", "Unit test end.");
                        // cancel() stops later runs, but this run still falls through to the
                        // summary log below.
                        unitTestRunning = false;
                        this.cancel();
                        break;
                    }

                    // Logs the tick number, the count of active credentials, and each bsid with
                    // its userName after every tick.
                    List<Credentials> lc = getActiveCredentials();
                    StringBuilder sb = new StringBuilder();
                    sb.append("("+unitTestTick+") " + "#Credentials: " + lc.size() + "\n");
                    for (Credentials c : lc) {
                        sb.append("("+unitTestTick+") " + c.getBsid() + ":" + c.getUserName() + "\n");
                    }
                    Logger.debug("storageTest-A2", sb.toString());

                }
                catch (Exception e) {
                    Logger.debug("storageTest-A1", "Error: " + e.toString());
                    Logger.debug("storageTest-A1", "Unit test aborted");
                    // Clearing the flag lets startUnitTest be called again after an abort.
                    unitTestRunning = false;
                    this.cancel();
                }

            }
        };
        // The first run comes after 500 ms and then one every 500 ms, so tick n runs about n × 500
        // ms after the start and tick 120 ends the script at about 60 s.
        t.schedule(tt, 500, 500);

    }

    private static CredentialStore getStore() {
        // Creation happens on the first call from any public method. If createStore returns null,
        // store stays null and the next call goes through this block again.
        if (store == null) {
            migrateLegacyStorage(SddSdk.getContext());
            // Constructing the store writes the salt entry when it is missing, so its preferences
            // file exists before the second migration check.
            store = createStore();
            // migration runs again after the store has been created
            migrateLegacyStorage(SddSdk.getContext());
        }
        return store;
    }

    /**
     * Create the preferences backed store
     *
     * @return the store, or null if it could not be created
     */
    private static CredentialStore createStore() {
        // Any exception from the store constructor, including one from building its Encryptor, is
        // printed and logged, and null is returned.
        CredentialStore retStore = null;
        try {
            retStore = new PreferencesCredentialStore(SddSdk.getContext());
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.debug(LOG_TAG, "Error on storage init: " + e.toString());
        }

        return retStore;
    }

    /**
     * Checked exception raised by store reads and by Credentials.getUserPassword when no user
     * password is set.
     */
    public static class CredentialsException extends Exception {
        private static final long serialVersionUID = 1L;

        public CredentialsException(String message) {
            super(message);
        }

    }

}
