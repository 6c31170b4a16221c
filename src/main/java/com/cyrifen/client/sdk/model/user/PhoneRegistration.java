package com.cyrifen.client.sdk.model.user;

/**
 * The access code and temporary password a new phone registers with.
 */
public class PhoneRegistration {
    public String accessCode;
    public String temporaryPassword;
}
