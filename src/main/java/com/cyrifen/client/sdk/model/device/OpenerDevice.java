/*
 * Plain data holder for an opener, extending Device with public fields and no methods. Nothing
 * here keeps related fields consistent, such as a Supported flag with its On or Controllable flag,
 * so that is up to whoever fills the object.
 */
package com.cyrifen.client.sdk.model.device;

import com.cyrifen.client.sdk.model.log.LogEntry;

import java.util.List;

/**
 * A garage door or gate opener: its position, part-open modes, switches and lockouts.
 */
public class OpenerDevice extends Device {
    /**
     * This is a boxed Integer, so it can be null, unlike the int fields partOpen1Mode to
     * partOpen3Mode.
     */
    public Integer activePartOpenMode;
    public DeviceAdvancedAccess advancedAccess;
    public List<DeviceAdvancedParameter> advancedParameters;
    public boolean auxiliaryControllable;
    public boolean auxiliaryOn;
    public boolean auxiliarySupported;
    public boolean closeControllable;
    public boolean cycleTestSupported;
    /**
     * A second tick, kept beside the deviceStateTick inherited from Device.
     */
    public long doorStateTick;
    public boolean fault;
    public String firmware;
    public boolean lightControllable;
    public boolean lightOn;
    public boolean lightSupported;
    public boolean limitSetupMode;
    public boolean lockError;
    public boolean lockLocked;
    public boolean lockLowBattery;
    public boolean lockUsed;
    public LogEntry log;
    public String model;
    public boolean offline;
    public boolean openControllable;
    public boolean openPercentageSupported;
    /**
     * Cameras are listed by string id, and nothing in this class checks those ids.
     */
    public List<String> pairedCameras;
    public int partOpen1Mode;
    public int partOpen2Mode;
    public int partOpen3Mode;
    public boolean peBeamError;
    public boolean peBeamLowBattery;
    public boolean peBeamUsed;
    public int pendingCommand;
    public boolean phoneLockoutControllable;
    public boolean phoneLockoutOn;
    /**
     * position pairs with rate, and position2 with rate2; the rates are floats and the positions
     * are ints.
     */
    public int position;
    public int position2;
    public float rate;
    public float rate2;
    public String regCode;
    public boolean remoteControlLockoutControllable;
    public boolean remoteControlLockoutOn;
    public boolean remoteControlLockoutSupported;
    public boolean serviceDue;
    public boolean stopControllable;
    public String style;
}
