/*
 * Base for simulated devices. It stores the name, id and numeric type, validates renames, and
 * turns state changes into listener callbacks. Subclasses implement computeHash with the static
 * hash helpers. notifyChange compares that hash with the last one seen and calls the single
 * registered listener only when the two differ. scheduleCommand and toDevice are left to
 * subclasses, which throw the nested exception types declared at the end.
 */
package com.cyrifen.client.sdk.demo.device;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedAccess;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedParameter;
import com.cyrifen.client.sdk.model.log.LogEntry;

import java.time.LocalTime;
import java.util.List;

public abstract class DemoDevice
{
    private static final String TAG = "DemoDevice";

    private static final int MIN_NAME_LENGTH = 3;
    private static final int MAX_NAME_LENGTH = 16;

    private DeviceListener listener;

    /**
     * Starts at 0, so the first notifyChange reports a change unless computeHash happens to return
     * 0.
     */
    private int lastHash = 0;

    private String name;
    private String deviceId;
    private int deviceType;

    /**
     * Constructor.
     * @param name name of the device.
     * @param deviceId device ID.
     * @param deviceType numeric device type.
     */
    public DemoDevice(final String name, final String deviceId, final int deviceType)
    {
        this.name = name;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    protected static int hashBoolean(boolean a)
    {
        // These are the same values Boolean.hashCode returns for true and false.
        return (a ? 1231 : 1237);
    }

    protected static int hashFloat(float b)
    {
        return Float.valueOf(b).hashCode();
    }

    protected static int hashInt(int a)
    {
        return a;
    }

    protected static int hashString(String a)
    {
        // Null maps to the fixed value 1231 here and in the other nullable helpers, rather than to
        // 0.
        return a != null ? a.hashCode() : 1231;
    }

    protected static int hashBooleanList(List<Boolean> a)
    {
        return a != null ? a.hashCode() : (1231);
    }

    protected static int hashTime(LocalTime a)
    {
        return a != null ? a.hashCode() : 1231;
    }

    protected static int hashAccess(DeviceAdvancedAccess a)
    {
        // A null access yields 1231. Otherwise the four fields are combined with the 17/31 scheme,
        // so a change to either time, the enabled flag or the day list changes the result.
        int hash = 1231;
        if (a != null)
        {
            int result = 17;
            result = 31 * result + hashTime(a.dailyStartTime);
            result = 31 * result + hashTime(a.dailyEndTime);
            result = 31 * result + hashBoolean(a.enabled);
            result = 31 * result + hashBooleanList(a.daysOfWeek);

            hash = result;
        }
        return hash;

    }

    protected static int hashLogEntry(LogEntry a)
    {
        // Only the entry's id counts, so an entry whose other fields change while its id stays the
        // same hashes the same. The int cast keeps the low 32 bits if logId is wider.
        return a != null ? (int) a.logId : 1231;
    }

    protected LogEntry copyLog(LogEntry log)
    {
        // Builds a new entry field by field. The argument must not be null, and object-valued
        // fields are shared with the source rather than duplicated.
        LogEntry l = new LogEntry();

        l.accountId = log.accountId;
        l.alertLevel = log.alertLevel;
        l.childrenLogCount = log.childrenLogCount;
        l.deviceCommand = log.deviceCommand;
        l.deviceId = log.deviceId;
        l.logId = log.logId;
        l.logSource = log.logSource;
        l.logType = log.logType;
        l.parentLogId = log.parentLogId;
        l.phoneId = log.phoneId;
        l.time = log.time;
        l.userId = log.userId;

        return l;
    }

    public void setListener(DeviceListener listener)
    {
        // Only one listener is kept: a later call replaces the earlier one, and null turns
        // callbacks off.
        this.listener = listener;
    }

    /**
     * Set a unique name to the device. Does not change the ID.
     * @param name new, unique name of the device.
     * @param deviceNames a list of currently used device names.
     * @throws DuplicateNameException the name is already in the list of device names.
     * @throws InvalidNameException the name fails the character check.
     * @throws NameTooLongException name is greater than {@link #MAX_NAME_LENGTH}.
     * @throws NameTooShortException name is null or shorter than {@link #MIN_NAME_LENGTH}.
     */
    public void setName(final String name, final List<String> deviceNames) throws DuplicateNameException, InvalidNameException, NameTooLongException, NameTooShortException
    {
        if (name == null)
        {
            throw new NameTooShortException();
        }

        // Leading and trailing spaces are dropped before every check and before storing, so "
        // Barn Door " is stored as "Barn Door".
        final String trimmedName = name.trim();
        // Renaming to the current name returns before the duplicate check. Otherwise that check
        // would fail, because the current name is normally in deviceNames. No listener call
        // follows.
        if (trimmedName.equals(this.name))
        {
            return;
        }

        // deviceNames must be non-null. The match is exact and case-sensitive, via List.contains.
        if (deviceNames.contains(trimmedName))
        {
            throw new DuplicateNameException();
        }

        if (!SdkUtils.isPrintable(trimmedName))
        {
            throw new InvalidNameException();
        }

        // Both length bounds are inclusive: 3 and 16 characters pass, 2 and 17 fail. A name made
        // only of spaces trims to empty and fails here, provided isPrintable accepts the empty
        // string.
        if (trimmedName.length() < MIN_NAME_LENGTH)
        {
            throw new NameTooShortException();
        }

        if (trimmedName.length() > MAX_NAME_LENGTH)
        {
            throw new NameTooLongException();
        }

        this.name = trimmedName;
        // Runs only after every check passes, so a rejected name leaves both the name and lastHash
        // unchanged.
        notifyChange();
    }


    public abstract void scheduleCommand(final int command) throws InvalidCommandException;

    public abstract Device toDevice();

    public abstract int computeHash();

    protected void notifyChange()
    {
        // The hash is recomputed on each call, so subclass state left out of computeHash can
        // change without any callback.
        int hash = computeHash();
        if (lastHash == hash)
        {
            Logger.debug(TAG, "No change in hashcode: " + lastHash);
            return;
        }
        // lastHash is updated even when no listener is set, so a change made before setListener is
        // never reported afterwards.
        lastHash = hash;
        Logger.debug(TAG, "Change in hashcode: " + lastHash);
        if (listener != null)
        {
            listener.onDeviceChanged(this);
        }
    }

    public int getDeviceType()
    {
        return deviceType;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public String getName()
    {
        return name;
    }

    public interface DeviceListener
    {
        void onDeviceChanged(DemoDevice demoDevice);
    }

    public static class DuplicateNameException extends Exception
    {
    }

    public static class GenericDeviceException extends Exception
    {
    }

    public static class InvalidCommandException extends Exception
    {
        private int command;
        public InvalidCommandException(int command)
        {
            this.command = command;
        }
    }

    public static class InvalidLevelException extends Exception
    {
        private int level;
        public InvalidLevelException(int level)
        {
            this.level = level;
        }
    }

    public static class InvalidNameException extends Exception
    {
    }

    public static class NameTooLongException extends Exception
    {
    }

    public static class NameTooShortException extends Exception
    {
    }

    public static class RejectedParameterException extends Exception
    {
        private DeviceAdvancedParameter param;
        public RejectedParameterException(DeviceAdvancedParameter param)
        {
            this.param = param;
        }
    }

    public static class UnsupportedParameterException extends Exception
    {
        private DeviceAdvancedParameter param;
        public UnsupportedParameterException(DeviceAdvancedParameter param)
        {
            this.param = param;
        }
    }
}
