/*
 * Simulates a motorised opener (garage door, single gate or dual gate) whose one or two parts
 * travel between positions 0 and 100 at ten units a second. scheduleCommand queues a command id
 * that handleCommand runs half a second later on a shared scheduler. handleCommand first brings
 * positions up to date, then sets targets through movePart1To and movePart2To. Each move arms a
 * timer that fires when the part should arrive; the timer updates positions again and logs a
 * status entry if a movement state changed. Positions are derived lazily from elapsed realtime, so
 * updatePositions must run before any decision based on position. buildOpenerDevice and
 * computeHash expose the resulting state to the SDK.
 */
package com.cyrifen.client.sdk.demo.device;

import android.os.SystemClock;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.model.device.CycleTest;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedAccess;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedParameter;
import com.cyrifen.client.sdk.model.device.OpenerDevice;
import com.cyrifen.client.sdk.model.log.LogEntry;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class DemoOpenerDevice extends DemoDevice {
    private static final String LOG_TAG = "DemoOpenerDevice";

    /**
     * Positions run from MIN_POSITION, fully closed, to MAX_POSITION, fully open. Commands 2 and 4
     * drive to these ends, and reportStatus logs open or closed only at exactly these values.
     */
    private static final int MAX_POSITION = 100;
    private static final int MIN_POSITION = 0;

    /**
     * Static, so one pool of five threads serves every instance, for both delayed commands and
     * arrival timers.
     */
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(5);

    /**
     * Holds NONE or the part-open mode of the last preset move (commands 5, 6, 7). movePart1To
     * resets it, and reportStatus reads it to pick the log type when a part stops between the
     * ends.
     */
    private int activeMode = PartMode.NONE;

    private DeviceAdvancedAccess advancedAccess = new DeviceAdvancedAccess();

    /**
     * Advanced parameter values keyed by code. The constructor seeds codes 0 to 3 with 20, and
     * setAdvancedParameter adds or overwrites codes 0 to 3 and 16.
     */
    private Map<Byte, Integer> advancedParameters = new HashMap<>();

    private int auxiliaryDelay;

    private boolean auxiliarySupported;

    private int auxiliaryState;

    private CycleTestController cycleTester = new CycleTestController();

    private final String deviceTypeName;

    private final String firmware;

    private boolean lightSupported;

    private int lightState;

    private int lightLevel;

    private int lockState;

    private boolean lockUsed;

    /**
     * Signed rate of part 1 in units per second as reported in snapshots: RATE_UP while opening,
     * RATE_DOWN while closing, 0 when idle. updatePositions uses the constants, not this field.
     */
    private float rate;

    private float rate2;

    /**
     * Most recent entry; its copy becomes the log field of each snapshot.
     */
    private LogEntry lastLogEntry;

    /**
     * Travel speed in position units per second, so a full 0 to 100 run takes 10 seconds.
     * RATE_DOWN is its negative, and the code negates it back wherever a positive speed is needed.
     */
    private final int RATE_UP = 10;

    private final int RATE_DOWN = -10;

    /**
     * Camera ids, replaced as a whole by setPairedCameras and copied into each snapshot.
     */
    private List<String> pairedCameras = new ArrayList<>();

    private final String model;

    private boolean lockoutControllable = true;

    private List<LogEntry> logEntries = new ArrayList<>();

    /**
     * Mode code for preset 1 (55 to 58 once set by setPartOpenMode, 0 when unused), paired with
     * partOpen1Position. Command 5 moves to the position and makes this mode active.
     */
    private int partOpen1Mode;

    private int partOpen1Position;

    private int partOpen2Mode;

    private int partOpen2Position;

    private int partOpen3Mode;

    private int partOpen3Position;

    /**
     * Part 1 position in 0..100 as of lastPositionUpdate; it lags real travel until
     * updatePositions runs.
     */
    private int position;

    /**
     * Realtime millisecond mark up to which position has been advanced. It moves on only by whole
     * units of travel, so sub-unit remainders carry over.
     */
    private long lastPositionUpdate;

    private long lastPositionUpdate2;

    /**
     * Part 2 position. A value of -1 marks a device with no second part, and reportStatus uses
     * that sign to choose between one-part and two-part rules.
     */
    private int position2;

    private boolean peBeamUsed;

    private boolean peBeamError;

    private boolean peBeamLowBattery;

    private boolean phoneLockoutOn;

    private boolean phoneLockoutSupported;

    /**
     * Feeds the open, close, stop, light and auxiliary controllability flags in snapshots. It
     * starts true and is not changed in this class.
     */
    private boolean motorControllable = true;

    private final String regCode;

    private boolean remoteControlLockoutSupported;

    private int remoteControlLockoutState;

    /**
     * Set only through setStyle, null until then; it is hashed and reported as is.
     */
    private String style = null;

    /**
     * A MovementState value for part 1. Callers compare it before and after updates to decide
     * whether a status log is due.
     */
    private int movement;

    private int movement2;

    /**
     * Where part 1 stops: updatePositions clamps to it, and positionNow never reports past it.
     */
    private int targetPosition;

    private int targetPosition2;

    private boolean openPercentageSupported;

    /**
     * Pending arrival timer for part 1, replaced on each move and cleared when it runs.
     */
    ScheduledFuture<?> positionTimer;

    ScheduledFuture<?> positionTimer2;

    private class MovementState {


        /**
         * movePart1To and movePart2To assign IDLE, OPENING and CLOSING; reportStatus also checks
         * the two paused codes.
         */
        static final int IDLE = 0;
        static final int OPENING = 1;
        static final int CLOSING = 2;
        static final int PAUSED_OPENING = 3;
        static final int PAUSED_CLOSING = 4;
    }

    private class PartMode {

        /**
         * activeMode holds NONE or a part-open mode code copied from partOpen1Mode to
         * partOpen3Mode.
         */
        static final int NONE = 0;
        static final int PART_ONE = 1;
        static final int PART_TWO = 2;

    }

    public DemoOpenerDevice(String name, String deviceId, int deviceType) {
        super(name, deviceId, deviceType);

        // Seeds codes 0 to 3 so getAdvancedParameters reports them before any set.
        advancedParameters.put((byte) 0, 20);
        advancedParameters.put((byte) 1, 20);
        advancedParameters.put((byte) 2, 20);
        advancedParameters.put((byte) 3, 20);


        // Registration code made of a fixed prefix and four random digits, drawn once per
        // instance.
        regCode = "2000-" + SdkUtils.randomString("0123456789", 4);
        // Any type other than 6 or 2 takes the garage profile. Every branch must assign the final
        // deviceTypeName, firmware and model.
        switch (getDeviceType()){
            default: // garage
                position = MIN_POSITION;
                // -1 because the garage has a single part.
                position2 = -1;
                rate = 0;
                rate2 = 0;
                movement = MovementState.IDLE;
                // Each profile starts closed and logs the matching closed status, so lastLogEntry
                // is set before any snapshot is built.
                addLog(4);
                remoteControlLockoutSupported = true;
                remoteControlLockoutState = 0;
                lockUsed = false;


                auxiliarySupported = true;
                auxiliaryState = 0;
                auxiliaryDelay = 5;

                openPercentageSupported = true;

                // Three presets. partOpen1Mode above 0 is what adds function 2 in
                // getSupportedFunctions.
                partOpen1Mode = 58;
                partOpen1Position = 20;

                partOpen2Mode = 55;
                partOpen2Position = 50;

                partOpen3Mode = 57;
                partOpen3Position= 80;

                peBeamUsed = true;


                lightSupported = true;
                lightState = 0;
                lightLevel = 20;

                deviceTypeName = "Garage";
                firmware = "FW-001";
                model = "GAR-001";

                break;
            // Dual gate: both parts start at 0, which makes reportStatus use the two-part rules.
            case 6: // dual gate
                position = MIN_POSITION;
                position2 = MIN_POSITION;
                rate = 0;
                rate2 = 0;
                movement = MovementState.IDLE;
                addLog(4);
                remoteControlLockoutSupported = true;
                remoteControlLockoutState = 0;
                lockUsed = false;

                auxiliarySupported = true;
                auxiliaryState = 0;
                auxiliaryDelay = 5;

                // With percentage moves off, commands 32 to 50 do nothing for this profile.
                openPercentageSupported = false;

                partOpen1Mode = 57;
                partOpen1Position = 30;

                // Presets 2 and 3 carry mode 0. Their positions keep the field default 0 until
                // setPositionPreset stores one.
                partOpen2Mode = 0;
                partOpen3Mode = 0;

                peBeamUsed = false;

                lightSupported = true;
                lightState = 0;
                lightLevel = 20;

                deviceTypeName = "Dual Gate";
                firmware = "FW-001";
                model = "DG-001";

                break;
            case 2: // single gate
                position = MIN_POSITION;
                position2 = -1;
                rate = 0;
                rate2 = 0;
                movement = MovementState.IDLE;
                addLog(4);
                remoteControlLockoutSupported = true;
                remoteControlLockoutState = 0;
                lockUsed = false;

                auxiliarySupported = false;
                auxiliaryState = 0;
                auxiliaryDelay = 5;

                openPercentageSupported = false;

                partOpen1Mode = 57;
                partOpen1Position = 30;

                partOpen2Mode = 0;
                partOpen3Mode = 0;

                peBeamUsed = false;

                lightSupported = false;
                lightState = 0;
                lightLevel = 20;

                deviceTypeName = "Single Gate";

                firmware = "FW-001";
                model = "SG-001";

                break;

        }
    }

    private static DeviceAdvancedParameter createParameter(byte code, int value) {
        DeviceAdvancedParameter ret = new DeviceAdvancedParameter();
        ret.code = code;
        ret.value = value;
        return ret;
    }

    /**
     * Arms the single arrival timer for part 1, cancelling any pending one first so only the
     * latest move's timer runs. When it fires, it brings both parts up to date and logs status if
     * either part's movement state changed, such as OPENING to IDLE on arrival. It notifies
     * listeners in every case. The method is synchronized on the instance, so two concurrent moves
     * cannot both install a timer.
     */
    private synchronized void schedulePart1Timer(long time) {
        Logger.d(LOG_TAG,"setTimer() " + time);
        if (positionTimer != null) {
            positionTimer.cancel(true);
            positionTimer = null;
        }
        positionTimer = scheduler.schedule(() -> {
            Logger.d(LOG_TAG,"updatePositionTimer() run");
            // Snapshot the movement states so this run logs only when its own update changes one.
            int oldMovement1 = movement;
            int oldMovement2 = movement2;
            updatePositions();
            positionTimer = null;
            if (movement != oldMovement1 || movement2 != oldMovement2) {
                reportStatus();
            }
            notifyChange();
        }, time, TimeUnit.MILLISECONDS);
    }

    /**
     * Same as schedulePart1Timer, but for part 2 and its own future, so the two parts finish
     * independently.
     */
    private synchronized void schedulePart2Timer(long time) {
        Logger.d(LOG_TAG, "setTimer() " + time);
        if (positionTimer2 != null) {
            positionTimer2.cancel(true);
            positionTimer2 = null;
        }
        // The body mirrors part 1's and updates both parts. If the other part has already arrived,
        // this timer finds nothing new for it and only notifies.
        positionTimer2 = scheduler.schedule(() -> {
            Logger.d(LOG_TAG, "updatePositionTimer() run");
            int oldMovement1 = movement;
            int oldMovement2 = movement2;
            updatePositions();
            positionTimer2 = null;
            if (movement != oldMovement1 || movement2 != oldMovement2) {
                reportStatus();
            }
            notifyChange();
        }, time, TimeUnit.MILLISECONDS);

    }

    /**
     * Keeps every entry for getLogEntries and remembers the latest for snapshots.
     */
    private void  addLogEntry(LogEntry entry) {
        lastLogEntry = entry;
        logEntries.add(entry);
    }

    /**
     * Stamps the entry with wall-clock time, a random id and alert level 0. The type codes are the
     * ones chosen by handleCommand and reportStatus.
     */
    private void addLog(int type) {
        Logger.d(LOG_TAG, "adding log type: "+ type);
        LogEntry entry = new LogEntry();
        entry.deviceId = getDeviceId();
        entry.time = Instant.now();
        entry.logType = type;
        entry.logId = SdkUtils.randomInt();
        entry.alertLevel = 0;
        addLogEntry(entry);
    }

    /**
     * Sets part 1 travelling toward pos and arms its arrival timer. The delay is the distance
     * times 100 ms plus 40 ms: from 20 to 80 that is 60 * 10 * 1000 / 100 + 40 = 6040 ms, long
     * enough for updatePositions to count all 60 units. Callers must run updatePositions first so
     * position is current. Because this resets activeMode, a preset command must set its mode
     * after the call.
     */
    private void movePart1To(int pos) {
        activeMode = PartMode.NONE;
        targetPosition = pos;
        if (position < pos) {
            movement = MovementState.OPENING;
            rate = RATE_UP;
            // Start the clock now so elapsed time is measured from this move, not from an older
            // update.
            lastPositionUpdate = realtimeMillis();
            schedulePart1Timer(Math.abs(targetPosition - position) * RATE_UP * 1000 / MAX_POSITION + 40);
        } else if (position > pos) {
            movement = MovementState.CLOSING;
            lastPositionUpdate = realtimeMillis();
            rate = RATE_DOWN;
            schedulePart1Timer(Math.abs(targetPosition - position) * -RATE_DOWN * 1000 / MAX_POSITION + 40);
        } else {
            // Already at pos, which is how command 3 stops a part: it goes idle, and the short
            // timer replaces any pending arrival timer.
            movement = MovementState.IDLE;
            rate = 0;
            schedulePart1Timer(40);
        }
    }

    /**
     * Works like movePart1To for part 2, with a 50 ms margin, and leaves activeMode alone.
     */
    private void movePart2To(int pos) {
        targetPosition2 = pos;
        if (position2 < pos) {
            movement2 = MovementState.OPENING;
            rate2 = RATE_UP;
            lastPositionUpdate2 = realtimeMillis();
            schedulePart2Timer(Math.abs(targetPosition2 - position2) * RATE_UP * 1000 / MAX_POSITION + 50);
        } else if (position2 > pos) {
            movement2 = MovementState.CLOSING;
            lastPositionUpdate2 = realtimeMillis();
            rate2 = RATE_DOWN;
            schedulePart2Timer(Math.abs(targetPosition2 - position2) * -RATE_DOWN * 1000 / MAX_POSITION + 50);
        } else {
            movement2 = MovementState.IDLE;
            rate2 = 0;
            schedulePart2Timer(50);
        }
    }

    /**
     * Applies one command id. Positions are updated first, so moves start from where the parts
     * really are and the saved movement states reflect current travel. An unknown id changes
     * nothing but still notifies.
     */
    private void handleCommand(int commandId) {
        int oldMovement1 = movement;
        int oldMovement2 = movement2;
        updatePositions();

        switch (commandId) {
            case 17:
                if (lightSupported && lightState != 0) { // only handle if currently on
                    lightState = 0;
                    addLog(10);
                }
                break;
            case 16:
                if (lightSupported && lightState != 1) { // only handle if currently off
                    lightState = 1;
                    addLog(11);
                }
                break;

            case 19:
                if (auxiliarySupported && auxiliaryState != 0) { // only handle if currently on
                    auxiliaryState = 0;
                    addLog(13);
                }
                break;

            case 18:
                if (auxiliarySupported && auxiliaryState != 1) { // only handle if currently off
                    auxiliaryState = 1;
                    addLog(12);
                }
                break;
            case 21:
                if (remoteControlLockoutSupported && remoteControlLockoutState != 0) { // only handle if currently on
                    remoteControlLockoutState = 0;
                    addLog(15);
                }
                break;
            case 20:
                if (remoteControlLockoutSupported && remoteControlLockoutState != 1) { // only handle if currently off
                    remoteControlLockoutState = 1;
                    addLog(14);
                }
                break;
            case 3:
                // stop both parts where they currently are
                movePart1To(position);
                if (getDeviceType() == 6) {
                    movePart2To(position2);
                }
                break;


            // Preset 1: part 1 goes to partOpen1Position and, on a dual gate, part 2 closes.
            // activeMode is set after movePart1To because that call resets it.
            case 5:
                movePart1To(partOpen1Position);
                if (getDeviceType() == 6) {
                    movePart2To(MIN_POSITION);
                }
                activeMode = partOpen1Mode;
                break;
            // Full open; on a dual gate both parts go to 100.
            case 2:
                movePart1To(MAX_POSITION);
                if (getDeviceType() == 6) {
                    movePart2To(MAX_POSITION);
                }
                break;
            case 4:
                movePart1To(MIN_POSITION);
                if (getDeviceType() == 6) {
                    movePart2To(MIN_POSITION);
                }
                break;
            case 6:
                movePart1To(partOpen2Position);
                if (getDeviceType() == 6) {
                    movePart2To(MIN_POSITION);
                }
                activeMode = partOpen2Mode;
                break;
            case 7:
                movePart1To(partOpen3Position);
                if (getDeviceType() == 6) {
                    movePart2To(MIN_POSITION);
                }
                activeMode = partOpen3Mode;
                break;
            // commands 32 to 50 move to 5 to 95 percent
            case 32:
                moveToPercent(5);
                break;
            case 33:
                moveToPercent(10);
                break;
            case 34:
                moveToPercent(15);
                break;
            case 35:
                moveToPercent(20);
                break;
            case 36:
                moveToPercent(25);
                break;
            case 37:
                moveToPercent(30);
                break;
            case 38:
                moveToPercent(35);
                break;
            case 39:
                moveToPercent(40);
                break;
            case 40:
                moveToPercent(45);
                break;
            case 41:
                moveToPercent(50);
                break;
            case 42:
                moveToPercent(55);
                break;
            case 43:
                moveToPercent(60);
                break;
            case 44:
                moveToPercent(65);
                break;
            case 45:
                moveToPercent(70);
                break;
            case 46:
                moveToPercent(75);
                break;
            case 47:
                moveToPercent(80);
                break;
            case 48:
                moveToPercent(85);
                break;
            case 49:
                moveToPercent(90);
                break;
            case 50:
                moveToPercent(95);
                break;

            // Phone lockout logs only on a real change, like the light, auxiliary and remote
            // lockout commands above.
            case 257:
                if (phoneLockoutOn) {
                    phoneLockoutOn = false;
                    addLog(17);
                }
                break;
            case 258:
                if (!phoneLockoutOn) {
                    phoneLockoutOn = true;
                    addLog(16);
                }
                break;
        }
        // Log a status entry only when a part's movement state changed; IDLE to OPENING, for
        // example, logs type 2. A command to where a part already stands keeps it IDLE and logs
        // nothing.
        if (movement != oldMovement1 || movement2 != oldMovement2) {
            reportStatus();
        }

        notifyChange();
    }

    /**
     * Percent maps straight to a position because positions already run 0 to 100: 35 gives 35 *
     * 100 / 100 = 35. On a dual gate, part 2 would close. Only the garage profile sets
     * openPercentageSupported in the constructor, so the other profiles return at once.
     */
    private void moveToPercent(int percent) {
        if (!openPercentageSupported) {
            return;
        }
        movePart1To(Math.round((percent * MAX_POSITION) / MAX_POSITION));
        if (getDeviceType() == 6) {
            movePart2To(MIN_POSITION);
        }
    }

    private LogEntry currentLogEntry() {
        return copyLog(lastLogEntry);
    }

    /**
     * Both clock helpers read SystemClock.elapsedRealtime, which counts from boot and is not moved
     * by wall-clock changes, so travel timing stays steady.
     */
    private long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    private float getIdleRate() {
        return 0;
    }

    private long realtimeMillis() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * A part's position moved on by the whole units earned since its last update, as
     * updatePositions would move it, without changing the part.
     */
    private int positionNow(int position, int movement, long lastUpdate, int target) {
        // Integer division truncates, so 1250 ms since the last update gives 12 units. Both
        // directions use RATE_UP, since -RATE_DOWN equals it.
        int change = Math.round((realtimeMillis() - lastUpdate) * RATE_UP / 1000);
        if (movement == MovementState.OPENING) {
            return Math.min(position + change, target);
        } else if (movement == MovementState.CLOSING) {
            return Math.max(position - change, target);
        }
        return position;
    }

    /**
     * Moves each part by the whole units earned since its last update. For example, 1250 ms at
     * rate 10 gives 12 units. The clock moves on only by the time those units took, so a sub-unit
     * remainder counts toward the next update. A part that reaches or passes its target is
     * clamped to it and set idle.
     */
    private void updatePositions() {
        // Part 1 is handled without early returns so that part 2's block below always runs.
        if (movement == MovementState.OPENING) {
            int change = Math.round((realtimeMillis() - lastPositionUpdate) * RATE_UP / 1000);
            if (change > 0) {
                lastPositionUpdate += change * 1000 / RATE_UP;
                // The multiply and divide by MAX_POSITION cancel, so the position moves by exactly
                // change units.
                position += change * MAX_POSITION / MAX_POSITION;
                // A late update can overshoot, so clamp to the target. At 75 with 8 units due and
                // target 80, the position becomes 80 and the part idles.
                if (position >= targetPosition) {
                    movement = MovementState.IDLE;
                    position = targetPosition;
                    rate = 0;
                }
            }
        } else if (movement == MovementState.CLOSING) {
            int change = Math.round((realtimeMillis() - lastPositionUpdate) * (-RATE_DOWN) / 1000);
            if (change > 0) {
                lastPositionUpdate += change * 1000 / -RATE_DOWN;
                position -= change * MAX_POSITION / MAX_POSITION;
                if (position <= targetPosition) {
                    movement = MovementState.IDLE;
                    position = targetPosition;
                    rate = 0;
                }
            }
        }
        // Part 2 uses early returns: an idle part, no whole unit yet, or not yet at target all
        // leave it as it is. Reaching or passing the target falls through to the shared clamp at
        // the end.
        if (movement2 == MovementState.OPENING) {
            int change = Math.round((realtimeMillis() - lastPositionUpdate2) * RATE_UP / 1000);
            if (change <= 0) {
                return;
            }
            lastPositionUpdate2 += change * 1000 / RATE_UP;
            position2 += change * MAX_POSITION / MAX_POSITION;
            if (position2 < targetPosition2) {
                return;
            }
        } else if (movement2 == MovementState.CLOSING) {
            int change = Math.round((realtimeMillis() - lastPositionUpdate2) * (-RATE_DOWN) / 1000);
            if (change <= 0) {
                return;
            }
            lastPositionUpdate2 += change * 1000 / -RATE_DOWN;
            position2 -= change * MAX_POSITION / MAX_POSITION;
            if (position2 > targetPosition2) {
                return;
            }
        } else {
            return;
        }
        position2 = targetPosition2;
        movement2 = MovementState.IDLE;
        rate2 = 0;
    }


    /**
     * Logs one status entry from the movement states and stored positions. Travelling up, or
     * paused while closing, gives type 2; travelling down, or paused while opening, gives type 3.
     * When still, fully open gives 1 and fully closed gives 4. Anything in between takes a type
     * from activeMode: 55 to 8, 56 to 7, 57 to 6, 58 to 9, otherwise 5.
     */
    private void reportStatus() {
        int moveState1 = movement;
        int position1 = position;
        int moveState2 = movement2;
        int position2 = this.position2;

        // A second part exists only when position2 is not negative; then both parts count. The
        // opening check comes first, so one part opening and the other closing logs 2. Open or
        // closed needs both parts at the end, so part 1 at 100 with part 2 at 0 falls to
        // activeMode.
        if (position2 >= MIN_POSITION) {
            if (moveState1 == MovementState.OPENING || moveState2 == MovementState.OPENING || moveState1 == MovementState.PAUSED_CLOSING || moveState2 == MovementState.PAUSED_CLOSING) {
                addLog(2);
            } else if (moveState1 == MovementState.CLOSING || moveState2 == MovementState.CLOSING || moveState1 == MovementState.PAUSED_OPENING || moveState2 == MovementState.PAUSED_OPENING) {
                addLog(3);
            } else {
                if (position1 == MAX_POSITION && position2 == MAX_POSITION) {
                    addLog(1);
                } else if (position1 == MIN_POSITION && position2 == MIN_POSITION) {
                    addLog(4);
                } else {
                    switch (activeMode) {
                        case 55:
                            addLog(8);
                            break;
                        case 56:
                            addLog(7);
                            break;
                        case 57:
                            addLog(6);
                            break;
                        case 58:
                            addLog(9);
                            break;
                        default:
                            addLog(5);
                            break;
                    }
                }
            }
        } else {
            if (moveState1 == MovementState.OPENING || moveState1 == MovementState.PAUSED_CLOSING) {
                addLog(2);
            } else if (moveState1 == MovementState.CLOSING || moveState1 == MovementState.PAUSED_OPENING) {
                addLog(3);
            } else {
                if (position1 == MAX_POSITION) {
                    addLog(1);
                } else if (position1 == MIN_POSITION) {
                    addLog(4);
                } else {
                    switch (activeMode) {
                        case 55:
                            addLog(8);
                            break;
                        case 56:
                            addLog(7);
                            break;
                        case 57:
                            addLog(6);
                            break;
                        case 58:
                            addLog(9);
                            break;
                        default:
                            Logger.d(LOG_TAG, "adding log Device status stopped");
                            addLog(5);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Validates and stores one parameter by code. Codes 0 to 2 accept 0 to 255, code 3 accepts 0
     * to 650, and code 16 accepts 0 or 1. An out-of-range value throws RejectedParameterException
     * and any other code throws UnsupportedParameterException, with nothing stored in either case.
     * On success it notifies and returns a new object holding the stored code and value.
     */
    public DeviceAdvancedParameter setAdvancedParameter(DeviceAdvancedParameter value) throws UnsupportedParameterException, RejectedParameterException {
        byte code = value.code;
        int parameterValue = value.value;
        switch (code) {
            default:
                throw new UnsupportedParameterException(value);

            case 0:
            case 1:
            case 2:
                if (parameterValue < 0 || parameterValue > 0xff) {
                    throw new RejectedParameterException(value);
                }
                advancedParameters.put(code, value.value);
                notifyChange();
                DeviceAdvancedParameter ret = new DeviceAdvancedParameter();
                ret.code = code;
                ret.value = parameterValue;
                return ret;

            case 3:
                if (value.value < 0 || value.value > 650) {
                    throw new RejectedParameterException(value);
                }
                advancedParameters.put(code, value.value);
                notifyChange();
                // ret was declared under case 0. A local declared in a switch block stays in scope
                // for later cases but must be assigned there before use.
                ret = new DeviceAdvancedParameter();
                ret.code = code;
                ret.value = parameterValue;
                return ret;

            case 16:
                if (value.value < 0 || value.value > 1) {
                    throw new RejectedParameterException(value);
                }
                advancedParameters.put(code, value.value);
                notifyChange();
                ret = new DeviceAdvancedParameter();
                ret.code = code;
                ret.value = parameterValue;
                return ret;
        }
    }

    /**
     * Lists the function ids the current settings expose: 1 and 49 in every case, 2 when preset 1
     * has a mode, 7 for light, 9 for auxiliary and 8 for remote lockout. As built, the garage gets
     * all six ids and the single gate gets 1, 2, 8 and 49.
     */
    public List<Integer> getSupportedFunctions() {
        List<Integer> ret = new ArrayList<>();
        ret.add(1);
        // This can drop to 0 after a mode swap. On a dual gate, setPartOpenMode(6, 57) moves 57 to
        // preset 2 and hands preset 1 the old 0.
        if (partOpen1Mode > 0) {
            ret.add(2);
        }
        if (lightSupported) {
            ret.add(7);
        }
        if (auxiliarySupported) {
            ret.add(9);
        }
        if (remoteControlLockoutSupported) {
            ret.add(8);
        }
        ret.add(49);

        return ret;
    }

    /**
     * Saves the current part 1 position into preset 5, 6 or 7, the same ids handleCommand uses to
     * move there. Only an idle part strictly between 0 and 100 can be saved. Anything else throws
     * GenericDeviceException before the preset id is checked. movement is read without
     * updatePositions, so a part whose travel time has passed but whose timer has not yet run
     * still counts as moving.
     */
    public void setPositionPreset(int preset) throws InvalidCommandException, GenericDeviceException {
        if (movement != MovementState.IDLE || position <= MIN_POSITION || position >= MAX_POSITION) {
            throw new GenericDeviceException();
        }
        switch (preset) {
            case 5:
                partOpen1Position = position;
                break;
            case 6:
                partOpen2Position = position;
                break;
            case 7:
                partOpen3Position = position;
                break;
            default:
                throw new InvalidCommandException(preset);
        }
        notifyChange();
    }

    /**
     * Assigns a mode from 55 to 58 to preset 5, 6 or 7 and keeps modes distinct: if another preset
     * already holds the mode, that preset takes this preset's previous mode. With modes 58, 55,
     * 57, setPartOpenMode(5, 55) gives 55, 58, 57. The action is checked first, so a bad action
     * throws InvalidLevelException even when the preset is also bad. activeMode is not touched.
     */
    public void setPartOpenMode(int preset, int action) throws InvalidCommandException, InvalidLevelException {
        switch (action) {
            case 55:
            case 56:
            case 57:
            case 58:
                break;
            default:
                throw new InvalidLevelException(action);
        }
        switch (preset) {
            case 5: {
                int oldValue = partOpen1Mode;
                partOpen1Mode = action;
                // The other presets are checked in order, and only the first one found holding the
                // mode is swapped.
                if (action > 0) {
                    if (partOpen2Mode == action) {
                        partOpen2Mode = oldValue;
                    } else if (partOpen3Mode == action) {
                        partOpen3Mode = oldValue;
                    }
                }
            }
            break;
            case 6: {
                int oldValue = partOpen2Mode;
                partOpen2Mode = action;
                if (action > 0) {
                    if (partOpen1Mode == action) {
                        partOpen1Mode = oldValue;
                    } else if (partOpen3Mode == action) {
                        partOpen3Mode = oldValue;
                    }
                }
            }
            break;
            case 7: {
                int oldValue = partOpen3Mode;
                partOpen3Mode = action;
                if (action > 0) {
                    if (partOpen1Mode == action) {
                        partOpen1Mode = oldValue;
                    } else if (partOpen2Mode == action) {
                        partOpen2Mode = oldValue;
                    }
                }
            }
            break;
            default:
                throw new InvalidCommandException(preset);
        }
        notifyChange();
    }

    public void setStyle(String style) {
        this.style = style;
        notifyChange();
    }

    /**
     * Returns copies of the entries made through copyLog, ordered by comparing the difference of
     * their epoch millisecond times. ArrayList.sort is stable, so entries with equal times keep
     * insertion order.
     */
    public List<LogEntry> getLogEntries() {
        List<LogEntry> ret = new ArrayList<>();
        for (LogEntry entry : logEntries) {
            ret.add(copyLog(entry));
        }
        ret.sort(new Comparator<LogEntry>() {
            public int compareTime(LogEntry o1, LogEntry o2) {
                return (int) (o1.time.toEpochMilli() - o2.time.toEpochMilli());
            }

            @Override
            public int compare(LogEntry o1, LogEntry o2) {
                return compareTime(o1, o2);
            }
        });
        return ret;
    }

    /**
     * Queues the command to run 500 ms later on the shared scheduler and returns at once. The id
     * is not checked here; an unknown one only refreshes positions and notifies when it runs.
     */
    @Override
    public void scheduleCommand(final int action) throws InvalidCommandException {

        scheduler.schedule(new Runnable() {

            @Override
            public void run() {
                handleCommand(action);
            }
        }, 500, TimeUnit.MILLISECONDS);
    }


    /**
     * Stores a new object built from the four copied fields rather than the caller's instance, so
     * reassigning fields on the caller's object later does not affect it. Each snapshot then
     * shares this stored object by reference.
     */
    public void setAdvancedAccess(DeviceAdvancedAccess value) {
        DeviceAdvancedAccess access = new DeviceAdvancedAccess();
        access.dailyEndTime = value.dailyEndTime;
        access.dailyStartTime = value.dailyStartTime;
        access.daysOfWeek = value.daysOfWeek;
        access.enabled = value.enabled;
        advancedAccess = access;
        notifyChange();
    }

    /**
     * Keeps a new list holding the given ids, so later changes to the caller's list are not seen.
     * A null list throws on the stream call.
     */
    public void setPairedCameras(List<String> cameras) {
        pairedCameras = cameras.stream().collect(Collectors.toList());
        notifyChange();
    }

    /**
     * Cycle-test settings go straight to cycleTester and, unlike the other setters, do not call
     * notifyChange.
     */
    public void setCycleTestEnabled(boolean value) {
        cycleTester.setEnabled(value);
    }

    @Override
    public Device toDevice() {
        return buildOpenerDevice();
    }

    /**
     * Folds the state into one int in the 31-multiplier style, starting from 527 and adding the
     * device id before the first multiply. Position, rate and lastLogEntry are included, so any
     * update of a part or any new log changes the result. It reads stored positions, not
     * positionNow, so a part between updates hashes as where it was last updated.
     */
    @Override
    public int computeHash() {
        int result = 527;

        result = result + hashString(getDeviceId());
        result = result * 31 + hashInt(getDeviceType());
        result = result * 31 + hashString(getName());

        result = result * 31 + hashInt(activeMode);
        result = result * 31 + hashAccess(advancedAccess);
        result = result * 31 + hashInt(advancedParameters.hashCode());
        result = result * 31 + hashBoolean(motorControllable);

        result = result * 31 + hashBoolean(auxiliarySupported);
        result = result * 31 + hashInt(auxiliaryState);

        result = result * 31 + hashString(firmware);
        result = result * 31 + hashBoolean(lightSupported);
        result = result * 31 + hashInt(lightState);

        result = result * 31 + hashInt(lockState);
        result = result * 31 + hashBoolean(lockUsed);

        result = result * 31 + hashLogEntry(lastLogEntry);
        result = result * 31 + hashString(model);

        result = result * 31 + hashInt(pairedCameras.hashCode());
        result = result * 31 + hashInt(partOpen1Mode);
        result = result * 31 + hashInt(partOpen2Mode);
        result = result * 31 + hashInt(partOpen3Mode);

        result = result * 31 + hashBoolean(peBeamError);
        result = result * 31 + hashBoolean(peBeamLowBattery);
        result = result * 31 + hashBoolean(peBeamUsed);

        result = result * 31 + hashBoolean(lockoutControllable);
        result = result * 31 + hashBoolean(phoneLockoutSupported);
        result = result * 31 + hashBoolean(phoneLockoutOn);

        result = result * 31 + hashInt(position);
        result = result * 31 + hashInt(position2);
        result = result * 31 + hashFloat(rate);
        result = result * 31 + hashFloat(rate2);

        result = result * 31 + hashString(regCode);
        result = result * 31 + hashBoolean(remoteControlLockoutSupported);
        result = result * 31 + hashInt(remoteControlLockoutState);

        result = result * 31 + hashBoolean(remoteControlLockoutSupported);
        result = result * 31 + hashString(style);

        return result;
    }

    /**
     * Builds a snapshot of the state for the SDK. Controllable flags combine support with
     * motorControllable or lockoutControllable, and on/off states map a value of 1 to true.
     * pairedCameras, the advanced parameters and the log entry are passed on as new objects, while
     * advancedAccess is shared.
     */
    public OpenerDevice buildOpenerDevice() {
        OpenerDevice ret = new OpenerDevice();
        ret.deviceId = getDeviceId();
        ret.deviceStateTick = elapsedRealtime();
        ret.deviceType = getDeviceType();
        // Stamps hashCode from the realtime clock cast to int rather than from computeHash.
        ret.hashCode = (int) elapsedRealtime();

        ret.name = getName();
        ret.activePartOpenMode = activeMode;
        ret.advancedAccess = advancedAccess;
        ret.advancedParameters = getAdvancedParameters();
        ret.auxiliaryControllable = auxiliarySupported && motorControllable;
        ret.auxiliaryOn = auxiliaryState == 1;
        ret.auxiliarySupported = auxiliarySupported;
        ret.closeControllable = motorControllable;
        ret.cycleTestSupported = false;
        ret.doorStateTick = elapsedRealtime();
        ret.fault = false;
        ret.firmware = firmware;
        ret.lightControllable = lightSupported && motorControllable;
        ret.lightOn = lightState == 1;
        ret.lightSupported = lightSupported;
        ret.limitSetupMode = false;
        ret.lockError = false;
        ret.lockLocked = lockState == 1;
        ret.lockLowBattery = false;
        ret.lockUsed = lockUsed;

        ret.log = currentLogEntry();
        ret.model = model;

        ret.offline = false;
        ret.openControllable = motorControllable;
        ret.openPercentageSupported = openPercentageSupported;

        ret.pairedCameras = pairedCameras.stream().collect(Collectors.toList());
        ret.partOpen1Mode = partOpen1Mode;
        ret.partOpen2Mode = partOpen2Mode;
        ret.partOpen3Mode = partOpen3Mode;
        ret.peBeamError = peBeamError;
        ret.peBeamLowBattery = peBeamLowBattery;
        ret.peBeamUsed = peBeamUsed;
        ret.pendingCommand = 0;
        ret.phoneLockoutControllable = phoneLockoutSupported && lockoutControllable;
        ret.phoneLockoutOn = phoneLockoutOn;
        // Where the parts stand at doorStateTick, not where the last update left them.
        ret.position = positionNow(position, movement, lastPositionUpdate, targetPosition);
        ret.position2 = positionNow(position2, movement2, lastPositionUpdate2, targetPosition2);
        ret.rate = rate;
        ret.rate2 = rate2;
        ret.regCode = regCode;
        ret.remoteControlLockoutControllable = remoteControlLockoutSupported && lockoutControllable;
        ret.remoteControlLockoutOn = remoteControlLockoutState == 1;
        ret.remoteControlLockoutSupported = remoteControlLockoutSupported;
        ret.serviceDue = false;
        ret.stopControllable = motorControllable;
        ret.style = style;
        return ret;
    }

    public void setCycleTestWaitTime(int value) {
        cycleTester.setWaitTime(value);
    }

    /**
     * Builds fresh parameter objects from the map, so callers can change them without touching
     * stored values. They come in HashMap iteration order, which is not tied to insertion.
     */
    public List<DeviceAdvancedParameter> getAdvancedParameters() {
        List<DeviceAdvancedParameter> ret = new ArrayList<>();
        for (Map.Entry<Byte, Integer> param : advancedParameters.entrySet()) {
            DeviceAdvancedParameter entry = new DeviceAdvancedParameter();
            entry.code = param.getKey();
            entry.value = param.getValue();
            ret.add(entry);
        }

        return ret;
    }

    public CycleTest getCycleTest() {
        return cycleTester.getCycleTest();
    }

    public void startCycleTest() { cycleTester.start();}

    public void setCycleTestProgressNotificationCount(int value) {
        cycleTester.setProgressNotificationCount(value);
    }
}
