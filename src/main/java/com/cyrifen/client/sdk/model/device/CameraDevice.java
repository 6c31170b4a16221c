/*
 * Plain data holder for a camera: public fields with no methods, extending Device with the login,
 * detection and status values that callers read or fill in.
 */
package com.cyrifen.client.sdk.model.device;

import com.cyrifen.client.sdk.model.log.LogEntry;

/**
 * An IP camera registered with the hub: its login and detection settings.
 */
public class CameraDevice extends Device {
    /**
     * Audio and motion detection each have a Controllable flag, an Enabled flag, a
     * RecordingEnabled flag and an int sensitivity.
     */
    public boolean audioDetectionControllable;
    public boolean audioDetectionEnabled;
    public boolean audioDetectionRecordingEnabled;
    public int audioDetectionSensitivity;
    public int cameraType;
    public String cameraUid;
    public int chimeType;
    public boolean displayStandalone;
    public String firmware;
    /**
     * This is a single LogEntry, not a list.
     */
    public LogEntry log;
    public String model;
    public boolean motionDetectionControllable;
    public boolean motionDetectionEnabled;
    public boolean motionDetectionRecordingEnabled;
    public int motionDetectionSensitivity;
    public boolean offline;
    public String password;
    public boolean sdCard;
    public String user;
}
