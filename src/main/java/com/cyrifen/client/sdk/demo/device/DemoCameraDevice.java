/*
 * Simulates a camera for the demo hubs. It holds audio and motion detection settings, a chime type
 * and a log of events, and reports itself to the SDK as a CameraDevice snapshot. A command passed
 * to scheduleCommand runs 500 ms later on a shared pool thread, flips a detection flag, appends a
 * log entry and then calls DemoDevice's notifyChange. notifyChange recomputes computeHash and
 * calls the listener only when the hash has moved. The direct setters change state at once on the
 * caller's thread and also go through notifyChange.
 */
package com.cyrifen.client.sdk.demo.device;

import android.os.SystemClock;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.model.device.CameraDevice;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.log.LogEntry;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DemoCameraDevice extends DemoDevice
{
    private static final String TAG = "DemoCameraDevice";

    /**
     * Static, so one pool of five threads serves every camera instance, and delayed commands from
     * different cameras can run at the same time.
     */
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(5);
    private List<LogEntry> logs;
    /**
     * Most recent entry, used by both computeHash and the snapshot. The constructor's first log
     * entry sets it before any getter can reach copyLog, which dereferences its argument.
     */
    private LogEntry lastLog;
    private String cameraUid;
    private String model;
    private String user;
    private String password;
    private String firmware;

    private int chimeType;

    //Audio Detection
    private boolean audioDetectionEnabled;
    private boolean audioDetectionRecordingEnabled;
    private int audioDetectionSensitivity;

    //Motion Detection
    private boolean motionDetectionEnabled;
    private boolean motionDetectionRecordingEnabled;
    private int motionDetectionSensitivity;

    public DemoCameraDevice(String cameraUid, String deviceId, String name, String model, String user)
    {
        super(name, deviceId, 300);
        logs = new ArrayList<>();
        this.cameraUid = cameraUid;
        // Runs after super, so getDeviceId() inside logEvent already returns the id. Every camera
        // therefore starts with one log entry.
        logEvent(281);
        this.user = user;
        password = "password123";
        firmware = "CAM-FW-01";
        this.model = model;
    }

    private void appendLog(LogEntry log)
    {
        lastLog = log;
        logs.add(log);
    }

    private void applyCommand(int command)
    {
        switch (command)
        {
            case 354: //Enable audio detection.
            {
                // Each case logs only when the flag actually flips, so repeating a command adds no
                // entry. For example, scheduling 354 twice yields one log entry and one listener
                // call.
                if (audioDetectionEnabled == false)
                {
                    audioDetectionEnabled = true;
                    logEvent(287);
                }
            }
            break;
            case 355: //Disable audio detection.
            {
                if (audioDetectionEnabled == true)
                {
                    audioDetectionEnabled = false;
                    logEvent(286);
                }
            }
            break;
            case 352: //Enable motion detection.
            {
                if (motionDetectionEnabled == false)
                {
                    motionDetectionEnabled = true;
                    logEvent(284);
                }
            }
            break;
            case 353: //Disable motion detection.
            {
                if (motionDetectionEnabled == true)
                {
                    motionDetectionEnabled = false;
                    logEvent(283);
                }
            }
            break;
            default:
            {
                //Do nothing, unknown.
            }
        }

        // Called even for unknown or repeated commands. Without a new log entry the hash is
        // unchanged and notifyChange returns early. A new entry's random id changes the hash, so
        // the listener fires.
        notifyChange();
    }

    private void logEvent(int logType)
    {
        Logger.debug(TAG, "adding log type: " + logType);
        LogEntry l = new LogEntry();
        l.deviceId = getDeviceId();
        l.time = Instant.now();
        l.logType = logType;
        // The random id feeds hashLogEntry, which is how each new entry changes the device hash.
        l.logId = SdkUtils.randomInt();
        l.alertLevel = 0;
        appendLog(l);
    }

    private long elapsedMillis()
    {
        // Milliseconds since boot from Android's monotonic clock, not wall-clock time.
        return SystemClock.elapsedRealtime();
    }

    private LogEntry getLastLog()
    {
        // Returns a copy, so a caller editing the snapshot's log cannot alter lastLog.
        return copyLog(lastLog);
    }

    public String getCameraUid()
    {
        return cameraUid;
    }

    @Override
    public int computeHash()
    {
        // Combines fields with the 17/31 scheme using DemoDevice's helpers. User, password,
        // firmware and model are not included, so changes to them would never reach the listener.
        int result = 17;
        result = 31 * result + hashString(getDeviceId());
        result = 31 * result + hashInt(getDeviceType());
        result = 31 * result + hashString(getName());
        result = 31 * result + hashString(cameraUid);
        result = 31 * result + hashInt(chimeType);
        result = 31 * result + hashBoolean(audioDetectionEnabled);
        result = 31 * result + hashInt(audioDetectionSensitivity);
        result = 31 * result + hashBoolean(audioDetectionRecordingEnabled);
        result = 31 * result + hashBoolean(motionDetectionEnabled);
        result = 31 * result + hashInt(motionDetectionSensitivity);
        result = 31 * result + hashBoolean(motionDetectionRecordingEnabled);
        result = 31 * result + hashLogEntry(lastLog);
        return result;
    }

    public void setChimeType(int type)
    {
        chimeType = type;
        notifyChange();
    }

    public void setAudioDetection(boolean enabled, int sensitivity)
    {
        // Unlike commands 354 and 355, this sets the flag directly and adds no log entry. The
        // listener fires only if the flag or the sensitivity actually differs from before.
        audioDetectionEnabled = enabled;
        audioDetectionSensitivity = sensitivity;
        super.notifyChange();
    }

    public void setRecordingEnabled(boolean audioRecordingEnabled, boolean motionRecordingEnabled)
    {
        audioDetectionRecordingEnabled = audioRecordingEnabled;
        motionDetectionRecordingEnabled = motionRecordingEnabled;
        super.notifyChange();
    }

    public boolean matchesUid(String devUid)
    {
        // A null argument returns false. The stored uid must be non-null, as both factory cameras
        // pass it.
        return cameraUid.equals(devUid);
    }

    @Override
    public void scheduleCommand(int command) throws DemoDevice.InvalidCommandException
    {
        // The command is not checked here, so InvalidCommandException is never thrown. Unknown
        // values are dropped later by applyCommand's default case. The listener is called on a
        // pool thread, not the caller's thread.
        scheduler.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                applyCommand(command);
            }
        }, 500, TimeUnit.MILLISECONDS);
    }

    public void setMotionDetection(boolean enabled, int sensitivity)
    {
        motionDetectionEnabled = enabled;
        motionDetectionSensitivity = sensitivity;
        super.notifyChange();
    }

    public CameraDevice toCameraDevice()
    {
        CameraDevice device = new CameraDevice();
        device.deviceId = getDeviceId();
        // The tick and hashCode come from two separate clock reads, so they can differ slightly.
        // hashCode changes with each call rather than following computeHash.
        device.deviceStateTick = elapsedMillis();
        device.deviceType = getDeviceType();
        device.hashCode = (int) elapsedMillis();
        device.name = getName();
        device.cameraUid = cameraUid;
        device.user = user;
        device.password = password;
        // Both controllable flags are always true for this simulated camera.
        device.audioDetectionControllable = true;
        device.audioDetectionRecordingEnabled = audioDetectionRecordingEnabled;
        device.audioDetectionEnabled = audioDetectionEnabled;
        device.audioDetectionSensitivity = audioDetectionSensitivity;
        device.firmware = firmware;
        device.log = getLastLog();
        device.model = model;
        device.chimeType = chimeType;
        device.motionDetectionControllable = true;
        device.motionDetectionRecordingEnabled = motionDetectionRecordingEnabled;
        device.motionDetectionEnabled = motionDetectionEnabled;
        device.motionDetectionSensitivity = motionDetectionSensitivity;
        return device;
    }

    @Override
    public Device toDevice()
    {
        return toCameraDevice();
    }

    public List<LogEntry> getLogs()
    {
        return new ArrayList<>(); //NOTE: Logs are not provided for the camera.
    }
}
