package com.cyrifen.client.sdk.model.notification;

import java.time.Instant;

/**
 * A notification sent to the phone.
 */
public class NotificationLog {
    public boolean sent;
    public String text;
    public Instant time;
}
