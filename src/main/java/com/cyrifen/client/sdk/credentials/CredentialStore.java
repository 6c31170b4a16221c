package com.cyrifen.client.sdk.credentials;

import java.util.List;

/**
 * Storage behind CredentialManager: each basestation's credentials by bsid, plus the order of
 * basestation ids.
 */
public abstract class CredentialStore {

    /**
     * Moves credentials kept in an older form into this store.
     */
    public abstract void migrateLegacy();

    /**
     * Stores the ordering of basestation ids.
     *
     * @param bss
     * @return 0
     */
    public abstract int setBasestationOrder(String[] bss);

    /**
     * @param bsid
     * @return the credentials stored for bsid
     * @throws CredentialManager.CredentialsException when none can be read
     */
    public abstract Credentials getCredentials(String bsid) throws CredentialManager.CredentialsException;

    /**
     * Stores creds under their bsid, replacing any stored before.
     *
     * @param creds
     */
    public abstract void saveCredentials(Credentials creds);

    /**
     * @return the stored basestation ids in order, empty when there is no order
     */
    public abstract String[] getBasestationOrder();

    public abstract void removeAllCredentials();

    public abstract void removeCredentials(String bsid);

    /**
     * @return every readable credentials entry
     */
    public abstract List<Credentials> getAllCredentials();
}
