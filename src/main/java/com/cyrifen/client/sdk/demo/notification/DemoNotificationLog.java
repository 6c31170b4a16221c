/*
 * Keeps a fixed record of one notification attempt and turns it into the SDK's NotificationLog
 * model on request.
 */
package com.cyrifen.client.sdk.demo.notification;

import com.cyrifen.client.sdk.model.notification.NotificationLog;

import java.time.Instant;

/**
 * One notification the demo hub has sent, or failed to send.
 */
public class DemoNotificationLog {

    private final boolean sent;
    private final String text;
    private final Instant time;

    public DemoNotificationLog(boolean sent, String text, Instant time) {
        this.sent = sent;
        this.text = text;
        this.time = time;
    }

    /**
     * Builds a new model each call, and the same Instant is shared by them all, which needs no
     * copy because Instant is immutable.
     */
    public NotificationLog toNotificationLog() {
        NotificationLog log = new NotificationLog();
        log.sent = sent;
        log.text = text;
        log.time = time;
        return log;
    }
}
