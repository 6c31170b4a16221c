package com.cyrifen.client.sdk.model.user;

import java.util.List;
import java.util.Map;

/**
 * A user of the hub, their phones and their permissions.
 */
public class User {
    public String userId;
    public boolean admin;
    public String email;
    public String name;
    public boolean enabled;
    public String passwordRecoveryQuestion;
    public String temporaryPassword;
    public List<Phone> phones;
    public Map<String, UserDevicePermissions> devicePermissions;
    public UserTimePermissions timePermissions;
}
