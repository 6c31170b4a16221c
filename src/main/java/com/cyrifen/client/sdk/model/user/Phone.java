package com.cyrifen.client.sdk.model.user;

/**
 * A phone registered to a user.
 */
public class Phone {
    public boolean enabled;
    public String model;
    public String name;
    public String phoneId;
    public PhoneRegistration phoneRegistration;
    public int pushNotificationType;
}
