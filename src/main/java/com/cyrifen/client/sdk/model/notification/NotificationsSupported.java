package com.cyrifen.client.sdk.model.notification;

import java.util.List;
import java.util.Map;

/**
 * The notification types on offer: for each device type, and for the hub.
 */
public class NotificationsSupported {
    public Map<String, List<Integer>> deviceNotificationTypes;
    public List<Integer> systemNotificationTypes;
}
