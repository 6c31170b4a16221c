/*
 * Represents one integration account: its id, a generated account code, name, pin and a
 * pin-required flag. Name and pin are validated and trimmed both at construction and in their
 * setters. Each setter notifies the single listener only when the stored value actually changes.
 * toIntegrationAccount copies every field into a new IntegrationAccount.
 */
package com.cyrifen.client.sdk.integration;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.model.integration.IntegrationAccount;

import java.time.Instant;

// Managed Account Class
public class ManagedAccount {

    private static final String TAG = "DemoIntegrationAccount";

    /**
     * Static and shared by all instances, so codes run "new0000", "new0001" and so on across the
     * program. The width is a minimum, so 10000 gives "new10000".
     */
    private static int accountCodeCounter;

    /**
     * These bounds apply to the trimmed value, through SdkUtils.hasLengthBetween.
     */
    private static final int MIN_NAME_LENGTH = 3;
    private static final int MAX_NAME_LENGTH = 16;
    private static final int MIN_PIN_LENGTH = 3;
    private static final int MAX_PIN_LENGTH = 6;

    private String accountId;
    private String accountCode;
    private int accountState;
    private boolean enabled;
    private Instant lastUsed;
    private String name;
    private String pin;
    private boolean pinRequired;

    private String userId;

    private AccountListener listener;

    public ManagedAccount(String accountId, String userId, String name, String pin) throws InvalidNameException, InvalidPinException {
        // These run while this.name and this.pin are still null, so the "unchanged" shortcut
        // cannot fire and the full checks always apply.
        validateName(name);
        validatePin(pin);

        // The code is drawn only after both checks pass, so rejected input does not use up a code.
        this.accountCode = generateAccountCode();
        this.accountId = accountId;
        // No method here changes accountState or lastUsed after construction.
        this.accountState = 0;
        this.enabled = true;
        this.lastUsed = null;
        // Trimmed to match validation, so "  Hall " is stored as "Hall".
        this.name = name.trim();
        this.pin = pin.trim();
        this.pinRequired = true;
        this.userId = userId;
    }

    private static String generateAccountCode() {
        return String.format("new%04d", accountCodeCounter++);
    }

    public interface AccountListener {
        void onChange(ManagedAccount account);
    }

    public IntegrationAccount toIntegrationAccount() {
        IntegrationAccount accountObj = new IntegrationAccount();
        accountObj.accountCode = this.accountCode;
        accountObj.accountId = this.accountId;
        accountObj.accountState = this.accountState;
        accountObj.enabled = this.enabled;
        accountObj.lastUsed = this.lastUsed;
        accountObj.name = this.name;
        accountObj.pin = this.pin;
        accountObj.pinRequired = this.pinRequired;
        accountObj.userId = this.userId;
        return accountObj;
    }

    public void setListener(AccountListener listener) {
        this.listener = listener;
    }

    public String getAccountId() {
        return accountId;
    }

    // Returns false when the name is unchanged; throws when it is invalid.
    private boolean validateName(String name) throws InvalidNameException {
        if (name == null) throw new InvalidNameException(name);
        name = name.trim();
        // Compares the trimmed input with the stored name, so " Hall" against stored "Hall" is
        // treated as no change.
        if (name.equals(this.name)) return false;
        // Rejects trimmed names that are not printable or are outside the length bounds, for
        // example "ab", which is below 3.
        if (!SdkUtils.isPrintable(name) || !SdkUtils.hasLengthBetween(name, MIN_NAME_LENGTH, MAX_NAME_LENGTH)) throw  new InvalidNameException(name);
        return true;
    }

    public void setName(String name) throws InvalidNameException {
        Logger.debug(TAG, "setName: " + name);
        // Returns early on an unchanged name, so no notification is sent.
        if (!validateName(name)) return;
        this.name = name.trim();
        Logger.debug(TAG, "Set name to: " + name);
        notifyChanged();
    }

    // Returns false when the pin is unchanged; throws when it is invalid.
    private boolean validatePin(String pin) throws InvalidPinException {
        if (pin == null) throw new InvalidPinException(pin);
        pin = pin.trim();
        if (pin.equals(this.pin)) {
            Logger.debug(TAG, "No change in pin");
            return false;
        }
        // The trimmed pin must be numeric and 3 to 6 long; "12a" and "12" both throw.
        if (!SdkUtils.isNumeric(pin) || !SdkUtils.hasLengthBetween(pin, MIN_PIN_LENGTH, MAX_PIN_LENGTH)) throw new InvalidPinException(pin);
        return true;
    }

    public void setPin(String pin) throws InvalidPinException {
        Logger.debug(TAG, "setPin");
        if (!validatePin(pin)) return;
        this.pin = pin.trim();
        Logger.debug(TAG, "Set pin");
        notifyChanged();
    }

    /**
     * Takes no validation and notifies only when the flag flips.
     */
    public void setPinRequired(boolean pinRequired) {
        if (this.pinRequired == pinRequired) {
            Logger.debug(TAG, "No change in pinRequired: " + pinRequired);
            return;
        }
        this.pinRequired = pinRequired;
        Logger.debug(TAG, "Set pinRequired to: " + pinRequired);
        notifyChanged();
    }

    private void notifyChanged() {
        Logger.verbose(TAG, "onChange");
        if (listener != null) listener.onChange(this);
    }

    public static class DuplicateNameException extends Exception {
        private String name;
        public DuplicateNameException(String name) {
            this.name = name;
        }
    }

    public static class InvalidPinException extends Exception {
        private String invalidPin;
        public InvalidPinException(String pin) {
            this.invalidPin = pin;
        }
    }

    public static class InvalidNameException extends Exception {
        private String invalidName;
        public InvalidNameException(String name) {
            this.invalidName = name;
        }
    }
}
