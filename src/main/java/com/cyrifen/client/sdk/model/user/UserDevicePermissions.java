package com.cyrifen.client.sdk.model.user;

/**
 * What a user may do with one device.
 */
public class UserDevicePermissions {
    public int accessLevel;
    public boolean deviceHistoryEnabled;
    public boolean notificationsEnabled;
}
