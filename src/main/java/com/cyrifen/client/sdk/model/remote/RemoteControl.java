package com.cyrifen.client.sdk.model.remote;

import java.time.Instant;

/**
 * A remote control registered with the hub and the command of each button.
 */
public class RemoteControl {
    public String assignedUserId;
    public int button1Command;
    public int button2Command;
    public int button3Command;
    public int button4Command;
    public String deviceId;
    public int deviceRecordNumber;
    public Instant lastUsed;
    public int remoteId;
    public String serialNumber;
}
