/*
 * Plain data holder for one log entry, with public fields only.
 */
package com.cyrifen.client.sdk.model.log;

import java.time.Instant;

/**
 * One entry of a device's history.
 */
public class LogEntry {
    public String accountId;
    public int alertLevel;
    public int childrenLogCount;
    public int deviceCommand;
    public String deviceId;
    public long logId;
    public int logSource;
    public int logType;
    /**
     * Holds a long, as logId does, so one entry can name another by id.
     */
    public long parentLogId;
    public String phoneId;
    public Instant time;
    public String userId;
}
