/*
 * Keeps a user's Alexa and Google Home accounts in two maps keyed by account id, plus one LanApi
 * and one SiriAccountState, and hands out snapshot objects built from them. The manager registers
 * itself as listener on every account, on the LanApi and on the Siri state, so any change made
 * inside them comes back through an onChange override and is passed on to the single
 * IntegrationListener. Create and delete notify directly; the setters rely on the underlying
 * object, which notifies only when a value really changes. Every Alexa and Google Home id comes
 * from one shared generator, so ids are unique across both maps.
 */
package com.cyrifen.client.sdk.integration;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;
import com.cyrifen.client.sdk.model.integration.IntegrationInfo;
import com.cyrifen.client.sdk.model.integration.LanApiInfo;
import com.cyrifen.client.sdk.model.integration.SiriAccount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

// Integrations Manager Class
public class IntegrationManager implements ManagedAccount.AccountListener, LanApi.LanApiListener, SiriAccountState.SiriListener {

    private static final String TAG = "DemoIntegration";

    /**
     * Static, so it starts at zero once per class load and keeps counting across every manager
     * instance; it is only ever incremented.
     */
    private static int accountCounter;

    private boolean amazonAlexaSupported;
    /**
     * If two input accounts share an id, the later one replaces the earlier in the map, but both
     * still have this manager as listener.
     */
    private Map<String, ManagedAccount> amazonAlexaAccounts;

    private boolean googleHomeSupported;
    private Map<String, ManagedAccount> googleHomeAccounts;

    private boolean lanApiSupported;
    private LanApi lanApi;

    private boolean siriShortcutsSupported;
    private SiriAccountState siriAccount;

    private IntegrationListener listener;

    private final String userId;

    /**
     * The account lists must be non-null, since the for-each loops would throw
     * NullPointerException on null.
     */
    public IntegrationManager(String userId, List<ManagedAccount> amazonAlexaAccounts, List<ManagedAccount> googleHomeAccounts, List<ManagedLanApiAccount> lanApiAccounts, String siriAccountId, IntegrationListener listener) {
        this.userId = userId;

        this.amazonAlexaSupported = true;
        this.amazonAlexaAccounts = new HashMap<>();
        for (ManagedAccount account : amazonAlexaAccounts) {
            this.amazonAlexaAccounts.put(account.getAccountId(), account);
            account.setListener(this);
        }
        this.googleHomeSupported = true;
        this.googleHomeAccounts = new HashMap<>();
        for (ManagedAccount account : googleHomeAccounts) {
            this.googleHomeAccounts.put(account.getAccountId(), account);
            account.setListener(this);
        }
        // All four supported flags are set true here, and no code in this class changes them. Every
        // public operation checks its flag first.
        this.lanApiSupported = true;
        // LanApi builds its own id map from the list and listens to each LAN account, so those
        // changes reach this class through onChange(LanApi).
        this.lanApi = new LanApi(lanApiAccounts, this);

        this.siriShortcutsSupported = true;
        // The Siri state starts disabled with no lastUsed time.
        this.siriAccount = new SiriAccountState(siriAccountId, userId, this);

        this.listener = listener;
    }

    /**
     * One static counter serves both Alexa and Google Home creation, so generated ids follow one
     * sequence across both maps and all instances. The format sets a minimum width only: 7 gives
     * "account007", 1000 gives "account1000". An id that an account of this manager already
     * has is skipped.
     */
    private String generateAccountId() {
        String accountId;
        do {
            accountId = String.format("account%03d", accountCounter++);
        } while (amazonAlexaAccounts.containsKey(accountId) || googleHomeAccounts.containsKey(accountId));
        return accountId;
    }

    /**
     * Throws AccountNotFoundException for any id not in the Alexa map; a Google Home id is not
     * found here.
     */
    private ManagedAccount findAmazonAccount(String accountId) throws AmazonAlexaDisabledException, AccountNotFoundException {
        if (!amazonAlexaAccounts.containsKey(accountId))
            throw new AccountNotFoundException(accountId);
        return amazonAlexaAccounts.get(accountId);
    }

    private List<IntegrationAccount> listAmazonAlexaAccounts() {
        // Each account becomes a new IntegrationAccount copy, in HashMap iteration order with no
        // sorting.
        return amazonAlexaAccounts.values().stream().map(ManagedAccount::toIntegrationAccount).collect(Collectors.toList());
    }

    private ManagedAccount findGoogleHomeAccount(String accountId) throws AccountNotFoundException {
        if (!googleHomeAccounts.containsKey(accountId))
            throw new AccountNotFoundException(accountId);

        return googleHomeAccounts.get(accountId);
    }

    private List<IntegrationAccount> listGoogleHomeAccounts() {
        return googleHomeAccounts.values().stream().map(ManagedAccount::toIntegrationAccount).collect(Collectors.toList());
    }

    private SiriAccount getSiriAccount() {
        return siriAccount.toSiriAccount();
    }

    private void notifyChanged() {
        // No listener is required; a null one makes every notification a no-op.
        if (listener != null) listener.onChange(this);
    }

    /**
     * Builds a fresh snapshot; a section is null when its flag is false. If getLanApiInfo throws,
     * the error is logged, lanApiInfo keeps IntegrationInfo's default, and the Siri part is still
     * filled in.
     */
    public IntegrationInfo getIntegrationInfo() {
        IntegrationInfo infoObj = new IntegrationInfo();
        infoObj.amazonAlexaSupported = amazonAlexaSupported;
        infoObj.amazonAlexaAccounts = amazonAlexaSupported ? listAmazonAlexaAccounts() : null;
        infoObj.googleHomeSupported = googleHomeSupported;
        infoObj.googleHomeAccounts = googleHomeSupported ? listGoogleHomeAccounts() : null;
        infoObj.lanApiSupported = lanApiSupported;
        try {
            infoObj.lanApiInfo = lanApiSupported ? getLanApiInfo() : null;
        } catch (LanApiDisabledException e) {
            Logger.error(TAG, "Error creating integrationInfo: " + e.getMessage());
            e.printStackTrace();
        }
        infoObj.siriShortcutsSupported = siriShortcutsSupported;
        infoObj.siriAccount = siriShortcutsSupported ? getSiriAccount() : null;
        return infoObj;
    }

    public IntegrationAccount createAmazonAlexaAccount(String name, String pin) throws ManagedAccount.DuplicateNameException, ManagedAccount.InvalidNameException, ManagedAccount.InvalidPinException, AmazonAlexaDisabledException {
        Logger.debug(TAG, "createAmazonAlexaAccount: " + name);
        if (!amazonAlexaSupported)
            throw new AmazonAlexaDisabledException();
        // The check is an exact, case-sensitive equals against names in the Alexa map only, so a
        // name used by a Google Home account is accepted here. A null name passes this step and is
        // rejected by ManagedAccount.
        if (listAmazonAlexaAccounts().stream().map(obj -> obj.name).collect(Collectors.toList()).contains(name))
            throw new ManagedAccount.DuplicateNameException(name);
        // The id is drawn only after the duplicate check passes. If the ManagedAccount constructor
        // then rejects the name or pin, the counter has still advanced and nothing is stored.
        String accountId = generateAccountId();
        ManagedAccount account = new ManagedAccount(accountId, userId, name, pin);
        // The listener is attached before storing, so later setName or setPin calls on this
        // account reach the IntegrationListener.
        account.setListener(this);
        amazonAlexaAccounts.put(accountId, account);
        // Notifying after the put means the listener already sees the new account in
        // getIntegrationInfo.
        notifyChanged();
        return account.toIntegrationAccount();
    }

    /**
     * No direct notify here: ManagedAccount.setPinRequired notifies through
     * onChange(ManagedAccount) only when the flag actually changes.
     */
    public IntegrationAccount setGoogleHomeAccountPinRequired(String accountId, boolean pinRequired) throws AccountNotFoundException, GoogleHomeDisabledException {
        Logger.debug(TAG, "setGoogleHomeAccountPinRequired: " + accountId + " | " + pinRequired);
        if (!googleHomeSupported)
            throw new GoogleHomeDisabledException();
        ManagedAccount account = findGoogleHomeAccount(accountId);
        account.setPinRequired(pinRequired);
        return account.toIntegrationAccount();
    }

    public List<IntegrationAccount> deleteAmazonAlexaAccount(String accountId) throws AmazonAlexaDisabledException, AccountNotFoundException {
        Logger.debug(TAG, "deleteAmazonAlexaAccount: " + accountId);
        if (!amazonAlexaSupported)
            throw new AmazonAlexaDisabledException();
        // Called only for its AccountNotFoundException, so deleting an unknown id leaves the map
        // untouched and sends no notification.
        findAmazonAccount(accountId);
        amazonAlexaAccounts.remove(accountId);
        notifyChanged();
        // Returns the remaining Alexa accounts as fresh copies.
        return listAmazonAlexaAccounts();
    }

    @Override
    public void onChange(ManagedAccount account) {
        notifyChanged();
    }

    @Override
    public void onChange(LanApi lanApi) {
        notifyChanged();
    }

    @Override
    public void onChange(SiriAccountState siriAccount) {
        notifyChanged();
    }

    public interface IntegrationListener {
        void onChange(IntegrationManager manager);
    }

    public static class AmazonAlexaDisabledException extends Exception {}
    public static class GoogleHomeDisabledException extends Exception {}
    public static class LanApiDisabledException extends Exception {}
    public static class SiriDisabledException extends Exception {}

    public static class AccountNotFoundException extends Exception {
        private String accountId;
        public AccountNotFoundException(String accountId) {
            this.accountId = accountId;
        }
    }

    /**
     * LanApi notifies only if the value differs from its current one.
     */
    public void setLanApiEnabled(boolean value) throws LanApiDisabledException {
        Logger.debug(TAG, "setLanApiEnabled: " + value);
        if (!lanApiSupported)
            throw new LanApiDisabledException();
        lanApi.setEnabled(value);
    }

    public IntegrationAccount setAmazonAlexaAccountName(String accountId, String name) throws AmazonAlexaDisabledException, AccountNotFoundException, ManagedAccount.InvalidNameException, ManagedAccount.DuplicateNameException {
        Logger.debug(TAG, "setAmazonAlexaAccountName: " + accountId + " | " + name);
        if (!amazonAlexaSupported)
            throw new AmazonAlexaDisabledException();
        ManagedAccount account = findAmazonAccount(accountId);
        // This account's own entry is skipped, so renaming to its current name is allowed. For
        // example, account001 named "Hall" renamed to "Hall" passes, then ManagedAccount finds no
        // change and sends nothing.
        if (listAmazonAlexaAccounts().stream().filter(x -> !x.accountId.equals(accountId)).map(obj -> obj.name).collect(Collectors.toList()).contains(name))
            throw new ManagedAccount.DuplicateNameException(name);
        // This can still throw InvalidNameException after the duplicate check passes.
        account.setName(name);
        return account.toIntegrationAccount();
    }

    public LanApiInfo getLanApiInfo() throws LanApiDisabledException {
        Logger.debug(TAG, "getLanApiInfo");
        if (!lanApiSupported)
            throw new LanApiDisabledException();
        // Returns a new LanApiInfo holding copies of each LAN account.
        return lanApi.toInfo();
    }

    public List<IntegrationAccount> deleteGoogleHomeAccount(String accountId) throws GoogleHomeDisabledException, AccountNotFoundException {
        Logger.debug(TAG, "deleteGoogleHomeAccount: " + accountId);
        if (!googleHomeSupported)
            throw new GoogleHomeDisabledException();
        findGoogleHomeAccount(accountId);
        googleHomeAccounts.remove(accountId);
        notifyChanged();
        return listGoogleHomeAccounts();
    }

    public void setLanApiHttpAllowed(boolean value) throws LanApiDisabledException {
        Logger.debug(TAG, "setLanApiHttpAllowed: " + value);
        if (!lanApiSupported)
            throw new LanApiDisabledException();
        lanApi.setHttpAllowed(value);
    }

    public IntegrationAccount setAmazonAlexaAccountPin(String accountId, String pin) throws AmazonAlexaDisabledException, AccountNotFoundException, ManagedAccount.InvalidPinException {
        Logger.debug(TAG, "setAmazonAlexaAccountPin: " + accountId);
        if (!amazonAlexaSupported)
            throw new AmazonAlexaDisabledException();
        ManagedAccount account = findAmazonAccount(accountId);
        // The stored pin is trimmed; an unchanged pin causes no notification.
        account.setPin(pin);
        return account.toIntegrationAccount();
    }

    public SiriAccount setSiriAccountEnabled(boolean value) throws SiriDisabledException {
        Logger.debug(TAG, "setSiriAccountEnabled: " + value);
        if (!siriShortcutsSupported)
            throw new SiriDisabledException();
        siriAccount.setEnabled(value);
        // A snapshot is returned whether or not the flag changed.
        return siriAccount.toSiriAccount();
    }

    public void deleteIntegrationLanApiAccount(String accountId) throws LanApi.LanApiAccountNotFoundException, LanApiDisabledException
    {
        Logger.debug(TAG, "deleteIntegrationLanApiAccount: " + accountId);
        if (!lanApiSupported)
            throw new LanApiDisabledException();
        // An unknown id makes LanApi throw LanApiAccountNotFoundException; a successful delete
        // notifies through onChange(LanApi).
        lanApi.deleteAccount(accountId);
    }

    public IntegrationAccount createGoogleHomeAccount(String name, String pin) throws ManagedAccount.DuplicateNameException, ManagedAccount.InvalidNameException, ManagedAccount.InvalidPinException, GoogleHomeDisabledException {
        Logger.debug(TAG, "createGoogleHomeAccount: " + name);
        if (!googleHomeSupported)
            throw new GoogleHomeDisabledException();
        if (listGoogleHomeAccounts().stream().map(obj -> obj.name).collect(Collectors.toList()).contains(name))
            throw new ManagedAccount.DuplicateNameException(name);
        // The same generator as Alexa creation is used, so the two account types never share an
        // id.
        String accountId = generateAccountId();
        ManagedAccount account = new ManagedAccount(accountId, userId, name, pin);
        account.setListener(this);
        googleHomeAccounts.put(accountId, account);
        notifyChanged();
        return account.toIntegrationAccount();
    }

    public IntegrationAccount setGoogleHomeAccountName(String accountId, String name) throws AccountNotFoundException, ManagedAccount.InvalidNameException, ManagedAccount.DuplicateNameException, GoogleHomeDisabledException {
        Logger.debug(TAG, "setGoogleHomeAccountName: " + accountId + " | " + name);
        if (!googleHomeSupported)
            throw new GoogleHomeDisabledException();
        ManagedAccount account = findGoogleHomeAccount(accountId);
        // This follows the same self-excluding rule as setAmazonAlexaAccountName, checked against
        // Google Home names only.
        if (listGoogleHomeAccounts().stream().filter(x -> !x.accountId.equals(accountId)).map(obj -> obj.name).collect(Collectors.toList()).contains(name))
            throw new ManagedAccount.DuplicateNameException(name);
        account.setName(name);
        return account.toIntegrationAccount();
    }

    public IntegrationAccount setGoogleHomeAccountPin(String accountId, String pin) throws AccountNotFoundException, ManagedAccount.InvalidPinException, GoogleHomeDisabledException {
        Logger.debug(TAG, "setGoogleHomeAccountPin: " + accountId);
        if (!googleHomeSupported)
            throw new GoogleHomeDisabledException();
        ManagedAccount account = findGoogleHomeAccount(accountId);
        // ManagedAccount validates the pin and notifies only on a real change.
        account.setPin(pin);
        return account.toIntegrationAccount();
    }
}
