/*
 * Static helpers shared across the SDK: they turn server JSON into device and log-entry models,
 * render models and byte arrays as one-line strings for logging, map between time zones and a
 * fixed list of city names, generate random text from one SecureRandom, and check strings by
 * character set and length. parseLogEntry relies on parseLogType to turn a message into a status
 * code, and describeLogEntry later names that code through describeStatusCode. zoneCityName and
 * cityToZoneId use the same set of city names, so a name returned by the first is accepted by the
 * second. A lazily built five-thread scheduler is shared by the whole process, and both schedule
 * methods call ensureScheduler first, so the scheduler is created on first use and rebuilt after a
 * shutdown.
 */
package com.cyrifen.client.sdk;

import android.os.Build;

import com.cyrifen.client.sdk.model.device.CameraDevice;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedParameter;
import com.cyrifen.client.sdk.model.device.OpenerDevice;
import com.cyrifen.client.sdk.model.hub.HubInfo;
import com.cyrifen.client.sdk.model.log.LogEntry;
import com.cyrifen.client.sdk.model.user.Phone;
import com.cyrifen.client.sdk.model.user.User;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common SDK utilities.
 **/
@SuppressWarnings("WeakerAccess")
public class SdkUtils {

    /**
     * The four character groups plus SPACE make up ALL_CHARS: 10 digits, 26 lowercase, 26
     * uppercase, 32 symbols and one space, 95 characters in all, which is the printable ASCII
     * range from space to tilde.
     */
    public static final String DIGITS = "0123456789";
    public static final String LOWERCASE_LETTERS = "abcdefghijklmnopqrstuvwxyz";
    public static final String UPPERCASE_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * The literal escapes the double quote and the backslash, so SYMBOLS holds 32 single
     * characters even though the source text shows 34.
     */
    public static final String SYMBOLS = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
    public static final String SPACE = " ";
    /**
     * isPrintable tests against this set, so a tab, a line break or any non-ASCII letter makes a
     * string fail.
     */
    public static final String ALL_CHARS = DIGITS + LOWERCASE_LETTERS + UPPERCASE_LETTERS + SYMBOLS + SPACE;

    /**
     * Thread safe, synchronised source of randomness.
     **/
    private static final Random random = new SecureRandom();

    /**
     * Generate a random signed 32-bit integer.
     *
     * @return a random integer.
     **/
    public static int randomInt() {
        // Covers the full int range, negative values included; use randomInt(int) for a bounded
        // value that is never negative.
        return random.nextInt();
    }

    /**
     * Generate a random 32-bit integer from 0 (inclusive) to the specified maximum (exclusive).
     *
     * @param maximum the maximum value (exclusive) of the required integer.
     * @return a random integer.
     **/
    public static int randomInt(int maximum) {
        // SecureRandom.nextInt(int) throws IllegalArgumentException when maximum is zero or
        // negative, so callers must pass at least 1; randomInt(1) always returns 0.
        return random.nextInt(maximum);
    }

    /**
     * Makes a copy of a device advanced parameter. Returns null if the passed in one is null.
     *
     * @param source the source parameter.
     * @return the copied parameter.
     **/
    public static DeviceAdvancedParameter copyParameter(DeviceAdvancedParameter source) {
        // Null stays null rather than becoming an empty parameter, so an absent parameter passes
        // through unchanged.
        DeviceAdvancedParameter result = null;
        if (source != null) {
            // Only code and value are carried over, into a new object, so assigning the copy's
            // fields later leaves the source's fields as they were.
            result = new DeviceAdvancedParameter();
            result.code = source.code;
            result.value = source.value;
        }

        return result;
    }

    /**
     * Parse a log entry from JSON.
     *
     * @param jsonLogEntry the json representation of a log entry.
     * @return the raw log entry.
     * @throws JSONException if the JSON is malformed.
     **/
    public static LogEntry parseLogEntry(JSONObject jsonLogEntry) throws JSONException {
        LogEntry result = new LogEntry();

        // The opt readers do not throw: a missing key yields an empty string for the id fields and
        // 0 for the numeric ones, so a partial entry still parses.
        result.deviceId = jsonLogEntry.optString("deviceId");
        // JSON key names differ from field names here and below: user, parentId, alert and source
        // fill userId, parentLogId, alertLevel and logSource.
        result.userId = jsonLogEntry.optString("user");
        result.phoneId = jsonLogEntry.optString("phoneId");
        result.logId = jsonLogEntry.optLong("logId");
        result.parentLogId = jsonLogEntry.optLong("parentId");
        result.alertLevel = jsonLogEntry.optInt("alert");
        result.logSource = jsonLogEntry.optInt("source");

        // A missing, zero or negative time leaves result.time unassigned, so it keeps whatever a
        // new LogEntry starts with; a value of 1500 becomes an Instant 1.5 seconds after the
        // epoch.
        long timestamp = jsonLogEntry.optLong("time", 0);
        if (timestamp > 0) {
            result.time = Instant.ofEpochMilli(timestamp);
        }

        // text is the one required key: getString throws JSONException when it is missing, which
        // aborts the whole entry. The message itself is not stored, only the code parseLogType
        // derives from it, e.g. "Closed by phone" gives 4.
        String textMessage = jsonLogEntry.getString("text");
        result.logType = parseLogType(textMessage);

        return result;
    }

    /**
     * Human readable label for a brand.
     *
     * @param brand the brand to be humanised.
     * @return the part of a human readable label for the brand.
     **/
    public static String brandLabel(Brand brand) {
        // A null brand throws NullPointerException at this switch, since switching on an enum
        // reads its ordinal.
        switch (brand) {
            case ATA_AUS:
                return "ATA";
            case BND_AUS:
                return "B&D";
            case DOMINATOR_NZ:
                return "DOM";
            case GARADOR_NZ:
                return "GAR";
            // ATA_USA gets the same label as ATA_AUS, so the label alone does not tell these two
            // brands apart.
            case ATA_USA:
                return "ATA";
            // Any other constant yields "???" instead of failing.
            default:
                return "???";
        }
    }

    /**
     * Hub connection state to a human readable description - useful for logging.
     *
     * @param hubConnectionState the state of the hub connection.
     * @return the description.
     **/
    public static String describeConnectionState(HubConnectionState hubConnectionState) {
        // Only the connection state itself is null-checked; each of its three states must be
        // non-null, or name() throws NullPointerException.
        String description = "null";
        if (hubConnectionState != null) {
            // Every part ends in a space, so the result carries a trailing space after the
            // connected state.
            description = "AuthState=" + hubConnectionState.authenticationState.name() + " ";
            description += "AvailableState=" + hubConnectionState.availableState.name() + " ";
            description += "ConnectedState=" + hubConnectionState.connectedState.name() + " ";
        }
        return description;
    }

    /**
     * Camera device to a human readable description - useful for logging.
     *
     * @param camera the detail to be described.
     * @return a human readable description of the camera.
     **/
    public static String describeCamera(CameraDevice camera) {
        String description = "null";
        if (camera != null) {
            // These first five fields are the same five that describeOpener starts with; the
            // camera-only fields follow.
            description = "name=" + camera.name + " ";
            description += "deviceId=" + camera.deviceId + " ";
            description += "deviceType=" + camera.deviceType + " ";
            description += "deviceStateTick=" + camera.deviceStateTick + " ";
            description += "hashCode=" + camera.hashCode + " ";

            description += "cameraUid=" + camera.cameraUid + " ";
            description += "user=" + camera.user + " ";
            // The password text never enters the description: a null or empty password prints as
            // nothing and any other as three asterisks, so the log still shows whether one is set.
            description += "password=" + (camera.password == null || camera.password.isEmpty() ? "" : "***") + " ";
        }
        return description;
    }

    /**
     * Hub device to a human readable description - useful for logging.
     *
     * @param device the detail to be described.
     * @return a human readable description of the device.
     **/
    public static String describeDevice(Device device) {
        // Dispatch is on the runtime class, OpenerDevice first, then CameraDevice; any other
        // Device subclass yields the fixed text "Unhandled device class" and none of its fields.
        String description = "null";
        if (device != null) {
            if (device instanceof OpenerDevice) {
                description = describeOpener((OpenerDevice) device);
            } else if (device instanceof CameraDevice) {
                description = describeCamera((CameraDevice) device);
            } else {
                description = "Unhandled device class";
            }
        }
        return description;
    }

    /**
     * Opener device to a human readable description - useful for logging.
     *
     * @param opener the detail to be described.
     * @return a human readable description of the opener.
     **/
    public static String describeOpener(OpenerDevice opener) {
        String description = "null";
        if (opener != null) {
            // Fields are printed as name=value separated by spaces, and the string ends with a
            // trailing space after partOpen3Mode.
            description = "name=" + opener.name + " ";
            description += "deviceId=" + opener.deviceId + " ";
            description += "deviceType=" + opener.deviceType + " ";
            description += "deviceStateTick=" + opener.deviceStateTick + " ";
            description += "hashCode=" + opener.hashCode + " ";
            description += "position=" + opener.position + " ";
            description += "rate=" + opener.rate + " ";
            description += "position2=" + opener.position2 + " ";
            description += "rate2=" + opener.rate2 + " ";
            description += "doorStateTick=" + opener.doorStateTick + " ";
            description += "auxiliarySupported=" + opener.auxiliarySupported + " ";
            // The auxiliary, light and remote-control lockout sections print their on and
            // controllable flags only when the matching supported flag is true, so an opener
            // without a light shows lightSupported=false and nothing more about the light; the
            // phone lockout and lock fields are printed in every case.
            if (opener.auxiliarySupported) {
                description += "auxiliaryOn=" + opener.auxiliaryOn + " ";
                description += "auxiliaryControllable=" + opener.auxiliaryControllable + " ";
            }
            description += "lightSupported=" + opener.lightSupported + " ";
            if (opener.lightSupported) {
                description += "lightOn=" + opener.lightOn + " ";
                description += "lightControllable=" + opener.lightControllable + " ";
            }
            description += "remoteControlLockoutSupported=" + opener.remoteControlLockoutSupported + " ";
            if (opener.remoteControlLockoutSupported) {
                description += "remoteControlLockoutOn=" + opener.remoteControlLockoutOn + " ";
                description += "remoteControlLockoutControllable=" + opener.remoteControlLockoutControllable + " ";
            }
            description += "phoneLockoutOn=" + opener.phoneLockoutOn + " ";
            description += "phoneLockoutControllable=" + opener.phoneLockoutControllable + " ";
            description += "lockLocked=" + opener.lockLocked + " ";
            description += "partOpen1Mode=" + opener.partOpen1Mode + " ";
            description += "partOpen2Mode=" + opener.partOpen2Mode + " ";
            description += "partOpen3Mode=" + opener.partOpen3Mode + " ";
        }
        return description;
    }

    /**
     * Hub info to a human readable description - useful for logging.
     *
     * @param hubInfo the detail to be described.
     * @return a human readable description of the hub.
     **/
    public static String describeHub(HubInfo hubInfo) {
        String description = "null";
        if (hubInfo != null) {
            // Hub fields end in ". " rather than the single space the device descriptions use.
            description = "currentNetwork=" + hubInfo.currentNetwork + ". ";
            // currentTime is printed as epoch milliseconds, and a null time as the word null
            // instead of calling toEpochMilli on it.
            description += "currentTime=" + ((hubInfo.currentTime != null) ? hubInfo.currentTime.toEpochMilli() : "null") + ". ";
            description += "hardwareVersion=" + hubInfo.hardwareVersion + ". ";
            description += "hotspotSSID=" + hubInfo.hotspotSSID + ". ";
            description += "ipAddress=" + hubInfo.ipAddress + ". ";
            description += "macAddress=" + hubInfo.macAddress + ". ";
            description += "name=" + hubInfo.name + ". ";
            description += "savedWifiNetwork=" + hubInfo.savedWifiNetwork + ". ";
            description += "serialNumber=" + hubInfo.serialNumber + ". ";
            // getDisplayName gives the zone's long standard name in the default locale, not its
            // id.
            description += "timeZone=" + ((hubInfo.timeZone != null) ? hubInfo.timeZone.getDisplayName() : "null") + ". ";
            description += "version=" + hubInfo.version + ". ";
            description += "wifiSignal=" + hubInfo.wifiSignal + ". ";
        }
        return description;
    }

    /**
     * Log entry to a human readable description - useful for logging. Does not show all details.
     *
     * @param logEntry the details to be described.
     * @return a human readable description of the log entry.
     **/
    public static String describeLogEntry(LogEntry logEntry) {
        String description = "null";
        if (logEntry != null) {
            // The log type appears both as its number and as describeStatusCode's name, e.g.
            // logType 4 gives "logType=4 (Closed) . "; ids, alert level and source are left out.
            description = "logType=" + logEntry.logType + " (" + describeStatusCode(logEntry.logType) + ") . ";
            description += "time=" + ((logEntry.time != null) ? logEntry.time.toEpochMilli() : "null") + ". ";
        }
        return description;
    }

    /**
     * Phone to a human readable description - useful for logging.
     *
     * @param phone the phone to be described.
     * @return a description of the phone.
     **/
    public static String describePhone(Phone phone) {
        String description = "null";
        if (phone != null) {
            // Each field ends with ". ", and describeUser wraps this text in braces for each phone
            // in a user's list.
            description = "name=" + phone.name + ". ";
            description += "phoneId=" + phone.phoneId + ". ";
            description += "enabled=" + phone.enabled + ". ";
            description += "model=" + phone.model + ". ";
            description += "pushNotificationType=" + phone.pushNotificationType + ". ";
        }
        return description;
    }

    /**
     * User to a human readable description - useful for logging.
     *
     * @param user the user to be described.
     * @return a description of the user.
     **/
    public static String describeUser(User user) {
        String description = "null";
        if (user != null) {
            description = "name=" + user.name + ". ";
            description += "userId=" + user.userId + ". ";
            description += "enabled=" + user.enabled + ". ";
            description += "admin=" + user.admin + ". ";
            description += "email=" + user.email + ". ";
            description += "passwordRecoveryQuestion=" + user.passwordRecoveryQuestion + ". ";
            // A null phone list prints "phones=null. ", while an empty list prints "phones=[]";
            // one phone named A yields "phones=[{name=A. phoneId=... } ]".
            if (user.phones != null) {
                description += "phones=[";
                // A null element inside the list is rendered as "{null} " by describePhone rather
                // than skipped.
                for (Phone phone : user.phones) {
                    description += "{";
                    description += describePhone(phone);
                    description += "} ";
                }
                description += "]";
            } else {
                description += "phones=null. ";
            }
        }
        return description;
    }

    /**
     * Generate a random sequence of characters from the specified set.
     *
     * @param sourceCharacters the characters to choose from.
     * @param length           the number of characters in the result.
     * @return the random sequence.
     **/
    public static String randomString(String sourceCharacters, int length) {
        // A zero or negative length skips the loop and returns an empty string. Each character is
        // an independent uniform pick, so repeats occur: randomString("ab", 3) can return "aba" or
        // "bbb".
        String result = "";
        for (int index = 0; index < length; ++index) {
            // nextInt throws IllegalArgumentException when sourceCharacters is empty and length is
            // positive. A character listed twice in the source is twice as likely to be picked.
            result += sourceCharacters.charAt(random.nextInt(sourceCharacters.length()));
        }
        return result;
    }

    /**
     * City name for a time zone. Unlisted zones fall back to the first listed city with the same rules, then the
     * same raw offset and daylight saving, then the same raw offset, then a raw offset within 30 milliseconds.
     *
     * @param timeZone the time zone from which to get a city name.
     * @return the name of the city, "Australia, Melbourne" if none matches.
     **/
    public static String zoneCityName(TimeZone timeZone) {
        // timeZone must be non-null, since getID is called on it. The id string is matched exactly
        // first, and the switch also covers alias ids, e.g. "NZ" and "Pacific/Auckland" both give
        // "Auckland".
        String zoneId = timeZone.getID();
        String cityName = "Australia, Melbourne"; // Default declared because of sneaky returns.

        // Ids listed in this switch return a fixed name without looking at zone rules; only ids
        // absent from it reach the rule-based search in default.
        switch (zoneId) {
            case "Asia/Ulaanbaatar":
                cityName = "Ulaanbaatar";
                break;
            case "Atlantic/Azores":
                cityName = "Azores";
                break;
            case "Asia/Kolkata":
                cityName = "Kolkata";
                break;
            case "America/Phoenix":
                cityName = "Phoenix";
                break;
            case "Pacific/Majuro":
                cityName = "Majuro";
                break;
            case "Europe/Helsinki":
                cityName = "Helsinki";
                break;
            case "Pacific/Midway":
                cityName = "Midway";
                break;
            case "Asia/Baghdad":
                cityName = "Baghdad";
                break;
            case "Asia/Bangkok":
                cityName = "Bangkok";
                break;
            case "Asia/Amman":
                cityName = "Amman";
                break;
            case "Asia/Dubai":
                cityName = "Dubai";
                break;
            case "Asia/Kabul":
                cityName = "Kabul";
                break;
            // Four ids share one name, so Broken_Hill, South and Yancowinna are named Adelaide by
            // id alone.
            case "Australia/Adelaide":
            case "Australia/Broken_Hill":
            case "Australia/South":
            case "Australia/Yancowinna":
                cityName = "Australia, Adelaide";
                break;
            case "Asia/Seoul":
                cityName = "Seoul";
                break;
            case "Asia/Tokyo":
                cityName = "Tokyo";
                break;
            case "America/Los_Angeles":
                cityName = "Los Angeles";
                break;
            case "America/Sao_Paulo":
                cityName = "Sau Paulo";
                break;
            case "Asia/Bishkek":
                cityName = "Bishkek";
                break;
            case "Asia/Baku":
                cityName = "Baku";
                break;
            case "Asia/Oral":
                cityName = "Oral";
                break;
            case "America/Mexico_City":
                cityName = "Mexico City";
                break;
            case "America/St_Johns":
                cityName = "St. John's";
                break;
            case "America/New_York":
                cityName = "New York";
                break;
            // These two ids assign nothing and break, so they return the default set above, which
            // is already the Melbourne name.
            case "Australia/Melbourne":
            case "Australia/Victoria":
                break;
            case "Asia/Ashgabat":
                cityName = "Ashgabat";
                break;
            case "Pacific/Auckland":
            case "NZ":
                cityName = "Auckland";
                break;
            case "Asia/Tashkent":
                cityName = "Tashkent";
                break;
            case "Australia/Tasmania":
            case "Australia/Currie":
            case "Australia/Hobart":
                cityName = "Australia, Hobart";
                break;
            case "Asia/Krasnoyarsk":
                cityName = "Krasnoyarsk";
                break;
            case "Pacific/Tongatapu":
                cityName = "Tongatapu";
                break;
            case "America/Caracas":
                cityName = "Caracas";
                break;
            case "Atlantic/South_Georgia":
                cityName = "South Georgia";
                break;
            case "Europe/Minsk":
                cityName = "Minsk";
                break;
            case "America/Halifax":
                cityName = "Halifax";
                break;
            case "America/Santiago":
                cityName = "Santiago";
                break;
            case "Pacific/Fiji":
                cityName = "Fiji";
                break;
            case "Pacific/Guam":
                cityName = "Guam";
                break;
            case "Australia/Canberra":
            case "Australia/ACT":
                cityName = "Australia, Canberra";
                break;
            case "America/Chicago":
                cityName = "Chicago";
                break;
            case "Asia/Magadan":
                cityName = "Magadan";
                break;
            case "Europe/Brussels":
                cityName = "Brussels";
                break;
            case "Asia/Almaty":
                cityName = "Almaty";
                break;
            case "Asia/Beirut":
                cityName = "Beirut";
                break;
            case "Asia/Colombo":
                cityName = "Colombo";
                break;
            case "Asia/Rangoon":
                cityName = "Rangoon";
                break;
            case "America/Costa_Rica":
                cityName = "Costa Rica";
                break;
            case "Australia/Brisbane":
            case "Australia/Lindeman":
            case "Australia/Queensland":
                cityName = "Australia, Brisbane";
                break;
            case "Asia/Kuwait":
                cityName = "Kuwait";
                break;
            case "Asia/Manila":
                cityName = "Manila";
                break;
            case "Atlantic/Cape_Verde":
                cityName = "Cape Verde";
                break;
            case "Asia/Kuala_Lumpur":
                cityName = "Kuala Lumpur";
                break;
            case "America/Barbados":
                cityName = "Barbados";
                break;
            case "Africa/Casablanca":
                cityName = "Casablanca";
                break;
            case "Asia/Taipei":
                cityName = "Taipei";
                break;
            case "Asia/Tehran":
                cityName = "Tehran";
                break;
            case "Africa/Harare":
                cityName = "Harare";
                break;
            case "America/Chihuahua":
                cityName = "Chihuahua";
                break;
            case "Europe/Athens":
                cityName = "Athens";
                break;
            case "Europe/Berlin":
                cityName = "Berlin";
                break;
            case "Australia/Eucla":
            case "Australia/Perth":
            case "Australia/West":
                cityName = "Australia, Perth";
                break;
            case "Australia/North":
            case "Australia/Darwin":
                cityName = "Australia, Darwin";
                break;
            // Lord Howe ids are grouped with Sydney here, so they map by id with no offset
            // comparison.
            case "Australia/LHI":
            case "Australia/NSW":
            case "Australia/Sydney":
            case "Australia/Lord_Howe":
                cityName = "Australia, Sydney";
                break;
            case "America/Anchorage":
                cityName = "Anchorage";
                break;
            case "Asia/Hong_Kong":
                cityName = "Hong Kong";
                break;
            case "Singapore":
                cityName = "Singapore";
                break;
            case "Asia/Jerusalem":
                cityName = "Jerusalem";
                break;
            case "Europe/London":
                cityName = "London";
                break;
            case "Europe/Moscow":
                cityName = "Moscow";
                break;
            case "Europe/Belgrade":
                cityName = "Belgrade";
                break;
            case "Asia/Irkutsk":
                cityName = "Irkutsk";
                break;
            case "Europe/Tirane":
                cityName = "Tirane";
                break;
            case "Europe/Zagreb":
                cityName = "Zagreb";
                break;
            case "Africa/Brazzaville":
                cityName = "Brazzaville";
                break;
            case "Europe/Sarajevo":
                cityName = "Sarajevo";
                break;
            case "Asia/Jakarta":
                cityName = "Jakarta";
                break;
            case "Europe/Amsterdam":
                cityName = "Amsterdam";
                break;
            case "Africa/Windhoek":
                cityName = "Winhoek";
                break;
            case "America/Bogota":
                cityName = "Bogota";
                break;
            case "Asia/Tbilisi":
                cityName = "Tbilisi";
                break;
            case "America/Denver":
                cityName = "Denver";
                break;
            case "Asia/Yakutsk":
                cityName = "Yakutsk";
                break;
            case "Asia/Yerevan":
                cityName = "Yerevan";
                break;
            case "Asia/Yekaterinburg":
                cityName = "Yekaterinburg";
                break;
            case "America/Manaus":
                cityName = "Manaus";
                break;
            case "America/Tijuana":
                cityName = "Tijuana";
                break;
            case "Africa/Nairobi":
                cityName = "Nairobi";
                break;
            case "Asia/Kathmandu":
                cityName = "Kathmandu";
                break;
            case "Asia/Vladivostok":
                cityName = "Vladivostok";
                break;
            case "America/Regina":
                cityName = "Regina";
                break;
            case "Africa/Cairo":
                cityName = "Cairo";
                break;
            case "Asia/Dushanbe":
                cityName = "Dushanbe";
                break;
            case "Pacific/Honolulu":
                cityName = "Honolulu";
                break;
            case "Asia/Karachi":
                cityName = "Karachi";
                break;
            case "America/Montevideo":
                cityName = "Montevideo";
                break;
            case "America/Argentina/Buenos_Aires":
                cityName = "Buenos Aires";
                break;
            default:
                // The candidate list is rebuilt on each call that reaches this branch and is kept
                // in alphabetical order of city name. Each loop below takes the first match in
                // that order, so when several cities qualify, the alphabetically earliest one
                // wins.
                List<CityZone> cityZones = new ArrayList<>();
                cityZones.add(new CityZone("Almaty", "Asia/Almaty"));
                cityZones.add(new CityZone("Amman", "Asia/Amman"));
                cityZones.add(new CityZone("Amsterdam", "Europe/Amsterdam"));
                cityZones.add(new CityZone("Anchorage", "America/Anchorage"));
                cityZones.add(new CityZone("Ashgabat", "Asia/Ashgabat"));
                cityZones.add(new CityZone("Athens", "Europe/Athens"));
                cityZones.add(new CityZone("Auckland", "Pacific/Auckland"));
                cityZones.add(new CityZone("Australia, Adelaide", "Australia/Adelaide"));
                cityZones.add(new CityZone("Australia, Brisbane", "Australia/Brisbane"));
                cityZones.add(new CityZone("Australia, Canberra", "Australia/Canberra"));
                cityZones.add(new CityZone("Australia, Darwin", "Australia/Darwin"));
                cityZones.add(new CityZone("Australia, Hobart", "Australia/Hobart"));
                cityZones.add(new CityZone("Australia, Melbourne", "Australia/Melbourne"));
                cityZones.add(new CityZone("Australia, Perth", "Australia/Perth"));
                cityZones.add(new CityZone("Australia, Sydney", "Australia/Sydney"));
                cityZones.add(new CityZone("Azores", "Atlantic/Azores"));
                cityZones.add(new CityZone("Baghdad", "Asia/Baghdad"));
                cityZones.add(new CityZone("Baku", "Asia/Baku"));
                cityZones.add(new CityZone("Bangkok", "Asia/Bangkok"));
                cityZones.add(new CityZone("Barbados", "America/Barbados"));
                // Beijing and Hong Kong both use Asia/Hong_Kong; Beijing comes first, so any zone
                // matched through that id below returns "Beijing". The id Asia/Hong_Kong itself
                // never gets here, because the switch returns "Hong Kong" for it.
                cityZones.add(new CityZone("Beijing", "Asia/Hong_Kong"));
                cityZones.add(new CityZone("Beirut", "Asia/Beirut"));
                cityZones.add(new CityZone("Belgrade", "Europe/Belgrade"));
                cityZones.add(new CityZone("Berlin", "Europe/Berlin"));
                cityZones.add(new CityZone("Bishkek", "Asia/Bishkek"));
                cityZones.add(new CityZone("Bogota", "America/Bogota"));
                cityZones.add(new CityZone("Brazzaville", "Africa/Brazzaville"));
                cityZones.add(new CityZone("Brussels", "Europe/Brussels"));
                cityZones.add(new CityZone("Buenos Aires", "America/Argentina/Buenos_Aires"));
                cityZones.add(new CityZone("Cairo", "Africa/Cairo"));
                cityZones.add(new CityZone("Cape Verde", "Atlantic/Cape_Verde"));
                cityZones.add(new CityZone("Caracas", "America/Caracas"));
                cityZones.add(new CityZone("Casablanca", "Africa/Casablanca"));
                cityZones.add(new CityZone("Chicago", "America/Chicago"));
                cityZones.add(new CityZone("Chihuahua", "America/Chihuahua"));
                cityZones.add(new CityZone("Colombo", "Asia/Colombo"));
                cityZones.add(new CityZone("Costa Rica", "America/Costa_Rica"));
                cityZones.add(new CityZone("Denver", "America/Denver"));
                cityZones.add(new CityZone("Dubai", "Asia/Dubai"));
                cityZones.add(new CityZone("Dushanbe", "Asia/Dushanbe"));
                cityZones.add(new CityZone("Fiji", "Pacific/Fiji"));
                cityZones.add(new CityZone("Guam", "Pacific/Guam"));
                cityZones.add(new CityZone("Halifax", "America/Halifax"));
                cityZones.add(new CityZone("Harare", "Africa/Harare"));
                cityZones.add(new CityZone("Helsinki", "Europe/Helsinki"));
                cityZones.add(new CityZone("Hong Kong", "Asia/Hong_Kong"));
                cityZones.add(new CityZone("Honolulu", "Pacific/Honolulu"));
                cityZones.add(new CityZone("Irkutsk", "Asia/Irkutsk"));
                cityZones.add(new CityZone("Jakarta", "Asia/Jakarta"));
                cityZones.add(new CityZone("Jerusalem", "Asia/Jerusalem"));
                cityZones.add(new CityZone("Kabul", "Asia/Kabul"));
                cityZones.add(new CityZone("Karachi", "Asia/Karachi"));
                cityZones.add(new CityZone("Kathmandu", "Asia/Kathmandu"));
                cityZones.add(new CityZone("Kolkata", "Asia/Kolkata"));
                cityZones.add(new CityZone("Krasnoyarsk", "Asia/Krasnoyarsk"));
                cityZones.add(new CityZone("Kuala Lumpur", "Asia/Kuala_Lumpur"));
                cityZones.add(new CityZone("Kuwait", "Asia/Kuwait"));
                cityZones.add(new CityZone("London", "Europe/London"));
                cityZones.add(new CityZone("Los Angeles", "America/Los_Angeles"));
                cityZones.add(new CityZone("Magadan", "Asia/Magadan"));
                cityZones.add(new CityZone("Majuro", "Pacific/Majuro"));
                cityZones.add(new CityZone("Manaus", "America/Manaus"));
                cityZones.add(new CityZone("Manila", "Asia/Manila"));
                cityZones.add(new CityZone("Mexico City", "America/Mexico_City"));
                cityZones.add(new CityZone("Midway", "Pacific/Midway"));
                cityZones.add(new CityZone("Minsk", "Europe/Minsk"));
                cityZones.add(new CityZone("Montevideo", "America/Montevideo"));
                cityZones.add(new CityZone("Moscow", "Europe/Moscow"));
                cityZones.add(new CityZone("Nairobi", "Africa/Nairobi"));
                cityZones.add(new CityZone("New York", "America/New_York"));
                cityZones.add(new CityZone("Oral", "Asia/Oral"));
                cityZones.add(new CityZone("Phoenix", "America/Phoenix"));
                cityZones.add(new CityZone("Rangoon", "Asia/Rangoon"));
                cityZones.add(new CityZone("Regina", "America/Regina"));
                cityZones.add(new CityZone("Santiago", "America/Santiago"));
                cityZones.add(new CityZone("Sarajevo", "Europe/Sarajevo"));
                cityZones.add(new CityZone("Sau Paulo", "America/Sao_Paulo"));
                cityZones.add(new CityZone("Seoul", "Asia/Seoul"));
                cityZones.add(new CityZone("Singapore", "Singapore"));
                cityZones.add(new CityZone("South Georgia", "Atlantic/South_Georgia"));
                cityZones.add(new CityZone("St. John's", "America/St_Johns"));
                cityZones.add(new CityZone("Taipei", "Asia/Taipei"));
                cityZones.add(new CityZone("Tashkent", "Asia/Tashkent"));
                cityZones.add(new CityZone("Tbilisi", "Asia/Tbilisi"));
                cityZones.add(new CityZone("Tehran", "Asia/Tehran"));
                cityZones.add(new CityZone("Tijuana", "America/Tijuana"));
                cityZones.add(new CityZone("Tirane", "Europe/Tirane"));
                cityZones.add(new CityZone("Tokyo", "Asia/Tokyo"));
                cityZones.add(new CityZone("Tongatapu", "Pacific/Tongatapu"));
                cityZones.add(new CityZone("Ulaanbaatar", "Asia/Ulaanbaatar"));
                cityZones.add(new CityZone("Vladivostok", "Asia/Vladivostok"));
                cityZones.add(new CityZone("Winhoek", "Africa/Windhoek"));
                cityZones.add(new CityZone("Yakutsk", "Asia/Yakutsk"));
                cityZones.add(new CityZone("Yekaterinburg", "Asia/Yekaterinburg"));
                cityZones.add(new CityZone("Yerevan", "Asia/Yerevan"));
                cityZones.add(new CityZone("Zagreb", "Europe/Zagreb"));

                // Same rules.
                for (CityZone cityZone : cityZones) {
                    // Pass 1: hasSameRules compares raw offset and daylight-saving rules but not
                    // the id, so an unlisted alias of a listed zone is caught here.
                    // TimeZone.getTimeZone returns GMT for an id the runtime does not know, so
                    // such a list entry can only match GMT-like zones.
                    if (TimeZone.getTimeZone(cityZone.zoneId).hasSameRules(timeZone)) {
                        return cityZone.name;
                    }
                }
                // Same raw offset and daylight saving behaviour.
                for (CityZone cityZone : cityZones) {
                    // Pass 2 compares the raw offset and whether daylight time is observed at all,
                    // not when it starts or ends, so zones with different transition dates can
                    // match.
                    TimeZone candidate = TimeZone.getTimeZone(cityZone.zoneId);
                    if (candidate.getRawOffset() == timeZone.getRawOffset()
                            && candidate.observesDaylightTime() == timeZone.observesDaylightTime()) {
                        return cityZone.name;
                    }
                }
                // Same raw offset.
                for (CityZone cityZone : cityZones) {
                    // Pass 3 drops the daylight-saving condition and matches on the standard
                    // offset alone.
                    if (TimeZone.getTimeZone(cityZone.zoneId).getRawOffset() == timeZone.getRawOffset()) {
                        return cityZone.name;
                    }
                }
                // Nearly the same raw offset.
                for (CityZone cityZone : cityZones) {
                    // getRawOffset is in milliseconds, so the tolerance is 30 minutes. For example,
                    // +5:30 is 19,800,000 and +5:45 is 20,700,000; they are 900,000 apart and
                    // match each other here.
                    if (Math.abs(TimeZone.getTimeZone(cityZone.zoneId).getRawOffset() - timeZone.getRawOffset()) <= 30 * 60 * 1000) {
                        // Unlike the passes above, this one assigns and breaks instead of
                        // returning; a zone more than 30 minutes from every listed offset keeps
                        // the Melbourne default.
                        cityName = cityZone.name;
                        break;
                    }
                }
                break;
        }

        return cityName;
    }

    /**
     * Return a string describing the provided byte array. Useful for logging.
     *
     * @param byteArray the byte data to include in the description.
     * @return a string containing hexadecimal values of the bytes.
     **/
    public static String describeBytes(byte[] byteArray) {
        // A null array yields "Null byte array" and an empty one yields "[]".
        String resultDescription = "Null byte array";
        if (byteArray != null) {
            resultDescription = "[";
            for (int indexByte = 0; byteArray != null && indexByte < byteArray.length; ++indexByte) {
                // Each byte becomes a space and two uppercase hex digits; Formatter treats a
                // negative byte as unsigned for %X, so {0x0A, -1} gives "[ 0A FF]".
                resultDescription += String.format(" %02X", byteArray[indexByte]);
            }
            resultDescription += "]";
        }

        return resultDescription;
    }

    /**
     * Synchronized on the class so two threads calling schedule at once cannot both see a null
     * field and build two pools. The pool is made on first use and replaced when the previous one
     * has been shut down, so the next schedule call after a shutdown gets a fresh executor.
     */
    private static synchronized void ensureScheduler() {
        if (scheduler == null || scheduler.isShutdown()) {
            // Executors.newScheduledThreadPool returns a ScheduledThreadPoolExecutor, which lets
            // the cast succeed; its five core threads are named GlobalSchedule-0, GlobalSchedule-1
            // and so on by NamedThreadFactory.
            scheduler = (ScheduledThreadPoolExecutor) Executors
                    .newScheduledThreadPool(5, new NamedThreadFactory("GlobalSchedule"));
        }
    }

    /**
     * Global schedule scheduler
     **/
    private static ScheduledThreadPoolExecutor scheduler;

    /**
     * Schedule an operation to occur once after the specified delay. Using the global schedule.
     *
     * @param runnable    the runnable to execute.
     * @param delayMillis the delay before executing the operation.
     * @return the future resulting from the schedule.
     **/
    public static ScheduledFuture<?> schedule(Runnable runnable, long delayMillis) {
        // ensureScheduler must run first, because it makes the shared field non-null and not shut
        // down before the task is handed over. A delay of zero or less runs the task as soon as a
        // pool thread is free.
        ensureScheduler();
        return scheduler.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Schedule an operation to occur first after the specified initial delay. Subsequent occurrences will occur after
     * the delay between period. Using the global scheduler.
     *
     * @param runnable     the runnable to execute.
     * @param initialDelay the delay before executing the first operation.
     * @param milliseconds the delay between executing subsequent operations.
     * @return the future resulting from the schedule.
     **/
    public static ScheduledFuture<?> scheduleWithFixedDelay(Runnable runnable, long initialDelay, long milliseconds) {
        // Both delays are in milliseconds. The next run starts the given time after the previous
        // run ends, so a 200 ms task with milliseconds=1000 starts about every 1200 ms; a zero or
        // negative period throws IllegalArgumentException, and a run that throws stops the later
        // runs.
        ensureScheduler();
        return scheduler.scheduleWithFixedDelay(runnable, initialDelay, milliseconds, TimeUnit.MILLISECONDS);
    }

    /**
     * Does the text contain only digits, letters, symbols and spaces.
     *
     * @param text the text to be tested.
     * @return true if every character of the text is in {@link #ALL_CHARS}.
     **/
    public static boolean isPrintable(String text) {
        // An empty string passes because containsOnly finds nothing to reject; a null one throws
        // NullPointerException.
        return containsOnly(text, ALL_CHARS);
    }

    /**
     * Does the specified text have a length between a minimum (inclusive) and maximum (inclusive) length.
     *
     * @param textToValidate the text to check.
     * @param minimum        allowed number of characters in the text (inclusive).
     * @param maximum        allowed number of characters in the text (inclusive).
     * @return true iff the text has at least the minimum number of characters and no more than the maximum number.
     **/
    public static boolean hasLengthBetween(String textToValidate, int minimum, int maximum) {
        // textToValidate must be non-null. If minimum exceeds maximum no length passes both tests,
        // so the result is false. Example: "abcd" with 4 and 8 gives true, with 5 and 8 false.
        return textToValidate.length() >= minimum && textToValidate.length() <= maximum;
    }

    /**
     * Does the target string contain only characters in the allowedCharacters.
     *
     * @param target            string to test.
     * @param allowedCharacters the list of characters permitted within the string to test.
     * @return true iff target contains only allowed characters.
     **/
    public static boolean containsOnly(String target, String allowedCharacters) {
        // Each character is checked as a one-character substring of the allowed set, so the cost
        // grows with both lengths. An empty target returns true, and the first character not in
        // the set returns false at once.
        for (char checkChar : target.toCharArray()) {
            String checkString = Character.valueOf(checkChar).toString();
            if (!allowedCharacters.contains(checkString)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parse a hub device from JSON.
     *
     * @param jsonResponse the JSON to be parsed.
     * @return the raw device.
     * @throws JSONException if the JSON is malformed.
     **/
    public static Device parseDevice(JSONObject jsonResponse) throws JSONException {

        // screenFormat is required, and getInt throws if it is missing or not convertible to int.
        // It picks the model class: 300 builds a CameraDevice and every other value an
        // OpenerDevice, and it is stored as deviceType either way.
        int deviceType = jsonResponse.getInt("screenFormat");
        if (deviceType == 300) {
            CameraDevice camera = new CameraDevice();
            camera.deviceType = deviceType;

            camera.deviceId = jsonResponse.getString("deviceId");
            camera.name = jsonResponse.getString("name");
            camera.hashCode = jsonResponse.getInt("hash");
            // A missing online flag counts as online, so offline is true only when the JSON says
            // online is false.
            camera.offline = !jsonResponse.optBoolean("online", true);
            // cameraConfig and its uid, user and pass keys are all required; if any is missing,
            // JSONException is thrown and no camera is returned.
            JSONObject cameraConfig = jsonResponse.getJSONObject("cameraConfig");
            camera.cameraUid = cameraConfig.getString("uid");
            camera.user = cameraConfig.getString("user");
            camera.password = cameraConfig.getString("pass");

            return camera;
        }

        // Every other screenFormat, unknown values included, is parsed as an opener and needs the
        // opener keys below.
        OpenerDevice opener = new OpenerDevice();
        opener.deviceType = deviceType;

        opener.deviceId = jsonResponse.getString("deviceId");
        opener.name = jsonResponse.getString("name");
        opener.hashCode = jsonResponse.getInt("hash");
        opener.offline = !jsonResponse.optBoolean("online", true);
        // The nested device object and its position and rate are required; position2 and rate2 are
        // optional.
        JSONObject actualDetails = jsonResponse.getJSONObject("device");
        opener.position = actualDetails.getInt("position");
        opener.rate = actualDetails.getInt("rate");
        // When position2 or rate2 is missing it becomes -1 or 0, and describeOpener prints these
        // values unchanged.
        opener.position2 = actualDetails.optInt("position2", -1);
        opener.rate2 = actualDetails.optInt("rate2", 0);
        // style is read from the top-level object, not the nested device object, and is an empty
        // string when missing.
        opener.style = jsonResponse.optString("style");

        // Part openers start assuming none are active.
        opener.partOpen1Mode = 0;
        opener.partOpen2Mode = 0;
        opener.partOpen3Mode = 0;

        // Optional features start as unsupported until the auxiliary functions say otherwise.
        opener.lightSupported = false;
        opener.auxiliarySupported = false;
        opener.remoteControlLockoutSupported = false;
        // phoneLockoutOn is reset too, even though phone lockout has no supported flag; only a
        // phone lockout entry in the loop can set it.
        opener.phoneLockoutOn = false;

        // Open, stop and close are controllable when any buttons are present.
        JSONArray buttons = jsonResponse.optJSONArray("buttons");
        // The chained assignment gives all three flags one value: true only when the buttons array
        // exists and has at least one element. The buttons' contents are not read.
        opener.openControllable = opener.stopControllable = opener.closeControllable = buttons != null && buttons.length() > 0;

        // Auxiliary functions carry part open modes, lights, auxiliary output and lockouts.
        JSONArray auxiliaryFunctions = jsonResponse.getJSONArray("aux");
        // aux is required and is walked in order. One entry can set several fields, and a later
        // entry overwrites what an earlier one set for the same field. Each entry needs row, col,
        // title and icon, or the whole parse fails with JSONException.
        for (int auxIndex = 0; auxIndex < auxiliaryFunctions.length(); ++auxIndex) {
            JSONObject auxFunction = auxiliaryFunctions.getJSONObject(auxIndex);

            int row = auxFunction.getInt("row");
            int column = auxFunction.getInt("col");
            String title = auxFunction.getString("title");
            String icon = auxFunction.getString("icon");
            // Row 1, columns 1 to 3 are the three part-open slots, and the title picks the mode:
            // Pet 55, Parcel 56, Pedestrian 57, Ventilation 58. Example: row 1, col 2, title
            // Parcel sets partOpen2Mode to 56. Titles are case-sensitive, and any other title or
            // position leaves the slot at 0.
            if (row == 1 && column == 1 && "Pet".equals(title)) {
                opener.partOpen1Mode = 55;
            } else if (row == 1 && column == 1 && "Parcel".equals(title)) {
                opener.partOpen1Mode = 56;
            } else if (row == 1 && column == 1 && "Pedestrian".equals(title)) {
                opener.partOpen1Mode = 57;
            } else if (row == 1 && column == 1 && "Ventilation".equals(title)) {
                opener.partOpen1Mode = 58;
            }

            // The same title-to-mode table, for column 2.
            if (row == 1 && column == 2 && "Pet".equals(title)) {
                opener.partOpen2Mode = 55;
            } else if (row == 1 && column == 2 && "Parcel".equals(title)) {
                opener.partOpen2Mode = 56;
            } else if (row == 1 && column == 2 && "Pedestrian".equals(title)) {
                opener.partOpen2Mode = 57;
            } else if (row == 1 && column == 2 && "Ventilation".equals(title)) {
                opener.partOpen2Mode = 58;
            }

            // The same table for column 3; entries in other rows never set a part-open mode.
            if (row == 1 && column == 3 && "Pet".equals(title)) {
                opener.partOpen3Mode = 55;
            } else if (row == 1 && column == 3 && "Parcel".equals(title)) {
                opener.partOpen3Mode = 56;
            } else if (row == 1 && column == 3 && "Pedestrian".equals(title)) {
                opener.partOpen3Mode = 57;
            } else if (row == 1 && column == 3 && "Ventilation".equals(title)) {
                opener.partOpen3Mode = 58;
            }

            //region Light and auxiliary switches
            if ("Light".equals(title)) {
                // Any entry titled Light marks the light as supported, whatever its row and
                // column.
                opener.lightSupported = true;
                // Without an action object, lightControllable is not assigned and keeps the new
                // OpenerDevice's starting value; with one, it is true only if the action has a cmd
                // key.
                if (auxFunction.has("action")) {
                    JSONObject action = auxFunction.getJSONObject("action");
                    opener.lightControllable = action.has("cmd");
                }
                // On/off comes from the icon string alone: the light counts as on only for icon
                // "1050", and any other icon counts as off.
                opener.lightOn = "1050".equals(icon);
            }

            // Follows the same steps as the Light handling, with icon "1101" meaning on.
            if ("Auxiliary".equals(title)) {
                opener.auxiliarySupported = true;
                if (auxFunction.has("action")) {
                    JSONObject action = auxFunction.getJSONObject("action");
                    opener.auxiliaryControllable = action.has("cmd");
                }
                opener.auxiliaryOn = "1101".equals(icon);
            }
            //endregion

            //region Remote control and phone lockout.
            if ("Lockout".equals(title)) {
                // Lockout entries are told apart by icon: "1451" and "1452" belong to the
                // remote-control lockout, with "1451" meaning on. A Lockout entry with any other
                // icon is skipped by this block.
                if ("1451".equals(icon) || "1452".equals(icon)) {
                    opener.remoteControlLockoutSupported = true;
                    opener.remoteControlLockoutOn = "1451".equals(icon);
                    if (auxFunction.has("action")) {
                        JSONObject action = auxFunction.getJSONObject("action");
                        opener.remoteControlLockoutControllable = action.has("cmd");
                    }
                }
            }

            // A second check on the same title handles icons "1401" (on) and "1402" (off) for
            // phone lockout. The two icon sets do not overlap, so a single Lockout entry matches
            // at most one of these blocks.
            if ("Lockout".equals(title)) {
                if ("1401".equals(icon) || "1402".equals(icon)) {
                    opener.phoneLockoutOn = "1401".equals(icon);
                    if (auxFunction.has("action")) {
                        JSONObject action = auxFunction.getJSONObject("action");
                        // Phone lockout control is detected by a base key in the action, not the
                        // cmd key the other switches test.
                        opener.phoneLockoutControllable = action.has("base");
                    }
                }
            }
            //endregion
        }

        return opener;
    }

    /**
     * Provide a human readable name for the device - using manufacturer & model possibly.
     *
     * @return a string to identify the device.
     **/
    public static String deviceDisplayName() {
        // Build.MANUFACTURER and Build.MODEL are used as they are.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive: manufacturer "m1" with model "m1 X2" gives "M1 X2",
        // model "X2" also gives "M1 X2" by joining with a space, but manufacturer "M1" with model
        // "m1 X2" gives "M1 m1 X2".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Capitalize a string - internal use only.
     *
     * @param source the string to be capitalized.
     * @return the capitalized string.
     **/
    private static String capitalize(String source) {
        // Null and empty input both give an empty string, so callers never receive null.
        if (source == null || source.length() == 0) {
            return "";
        }
        char firstChar = source.charAt(0);
        // Only the first character changes and the rest is kept, so "abc def" becomes "Abc def"
        // and an already capitalized string is returned as it is.
        if (Character.isUpperCase(firstChar)) {
            return source;
        } else {
            return Character.toUpperCase(firstChar) + source.substring(1);
        }
    }

    /**
     * Generate the requested number of alphanumeric characters. Case sensitive.
     *
     * @param number the number of characters to generate.
     * @return the generated string.
     **/
    public static String randomAlphanumeric(int number) {
        // Draws from the 62 letters and digits; symbols and space are left out.
        return randomString(DIGITS + LOWERCASE_LETTERS + UPPERCASE_LETTERS, number);
    }

    /**
     * Human readable description of a device parameter - intended to help with generic logging.
     *
     * @param advancedParameter the parameter to generate a description for.
     * @return the parameter description.
     **/
    public static String describeParameter(DeviceAdvancedParameter advancedParameter) {
        // A null parameter returns null, not the text "null" that the other describe methods
        // produce.
        String result = null;
        if (advancedParameter != null) {
            // Codes 0 to 2 treat value 0 as disabled and any other value as seconds, e.g. code 1
            // with value 30 gives "AutoCloseTime (1) = 30s".
            switch (advancedParameter.code) {
                case 0:
                    result = "LightTime (" + advancedParameter.code + ") = ";
                    if (advancedParameter.value != 0) {
                        result += advancedParameter.value + "s";
                    } else {
                        result += "Disabled (0)";
                    }
                    break;
                case 1:
                    result = "AutoCloseTime (" + advancedParameter.code + ") = ";
                    if (advancedParameter.value != 0) {
                        result += advancedParameter.value + "s";
                    } else {
                        result += "Disabled (0)";
                    }
                    break;
                case 2:
                    result = "PEAutoCloseTime (" + advancedParameter.code + ") = ";
                    if (advancedParameter.value != 0) {
                        result += advancedParameter.value + "s";
                    } else {
                        result += "Disabled (0)";
                    }
                    break;
                case 3:
                    result = "AuxOutputTime(" + advancedParameter.code + ") = ";
                    // Code 3 names two values, 0 and 650, and shows anything else as seconds; its
                    // label has no space before the bracket, e.g. "AuxOutputTime(3) = Toggle Mode
                    // (650)".
                    if (advancedParameter.value == 0) {
                        result += "Light Follower (0)";
                    } else if (advancedParameter.value == 650) {
                        result += "Toggle Mode (650)";
                    } else {
                        result += advancedParameter.value + "s";
                    }
                    break;
                // Code 16 names only 0 and 1; other values are printed bare, with no unit.
                case 16:
                    result = "TriggerMode (" + advancedParameter.code + ") = ";
                    if (advancedParameter.value == 0) {
                        result += "Stops (0)";
                    } else if (advancedParameter.value == 1) {
                        result += "Reverses (1)";
                    } else {
                        result += advancedParameter.value;
                    }
                    break;
                // Any other code, e.g. code 7 with value 2, gives "Unhandled (7) = 2".
                default:
                    result = "Unhandled (" + advancedParameter.code + ") = " + advancedParameter.value;
                    break;
            }
        }
        return result;
    }

    /**
     * Create a new thread pool executor service, which is a fixed size number of threads with a new thread whenever
     * needed.
     *
     * @param prefix    a prefix for the names of the threads being pooled.
     * @param poolSize  the (maximum) number of threads the executor service will allocate.
     * @return the new executor service.
     **/
    public static ExecutorService newThreadPool(String prefix, int poolSize) {
        // Each call makes a new NamedThreadFactory, so numbering restarts at 0 per pool: prefix
        // "io" with size 2 gives threads io-0 and io-1. A poolSize below 1 makes Executors throw
        // IllegalArgumentException.
        return Executors.newFixedThreadPool(poolSize, new NamedThreadFactory(prefix));
    }

    /**
     * @param candidate string to validate.
     * @return true if the candidate is numeric only - as opposed to integer, real, fractional or otherwise.
     **/
    public static boolean isNumeric(String candidate) {
        // Only ASCII digits pass, so "-1", "1.5" and " 7" give false while "007" gives true; the
        // empty string gives true and null throws NullPointerException.
        return containsOnly(candidate, DIGITS);
    }

    /**
     * Generate a string of random digits.
     *
     * @param digitCount the number of random digits to include.
     * @return the string of randoms.
     **/
    public static String randomDigits(int digitCount) {
        // Leading zeros are possible, so the result has to stay text: "0042" is a valid four-digit
        // result.
        return randomString(DIGITS, digitCount);
    }

    /**
     * Generate a human readable status code for a door log event - generally intended for debugging purposes.
     *
     * @param code the status code to describe.
     * @return the human readable status code name.
     **/
    public static String describeStatusCode(int code) {
        // Every code parseLogType can return has a name here; codes with no case, such as 18, 19,
        // 51 or 100, fall to "Unhandled".
        switch (code) {
            case 0:
                return "Unknown";
            case 1:
                return "Open";
            case 2:
                return "Opening";
            case 3:
                return "Closing";
            case 4:
                return "Closed";
            case 5:
                return "Stopped";
            case 6:
                return "Pedestrian";
            case 7:
                return "Parcel";
            case 8:
                return "Pet";
            case 9:
                return "Ventilation";
            case 10:
                return "Light off";
            case 11:
                return "Light on";
            case 12:
                return "Auxiliary on";
            case 13:
                return "Auxiliary off";
            case 14:
                return "Remote Control Lockout on";
            case 15:
                return "Remote Control Lockout off";
            case 16:
                return "Phone Lockout on";
            case 17:
                return "Phone lockout off";
            case 20:
                return "Command not supported";
            case 21:
                return "Command sent";
            case 22:
                return "Limit Setup";
            case 30:
                return "Forced Open / Manual movement";
            case 31:
                return "Force Open attempted";
            case 32:
                return "Close Creepage / Manual movement";
            case 33:
                return "Opened after creepage";
            case 34:
                return "Lock Manual Release";
            case 35:
                return "Lock Manual Release / Offline";
            case 36:
                return "Power Reset";
            case 37:
                return "Overloaded";
            case 38:
                return "Obstructed";
            case 39:
                return "Reversing";
            case 40:
                return "Open 5%";
            case 41:
                return "Open 10%";
            case 42:
                return "Open 15%";
            case 43:
                return "Open 20%";
            case 44:
                return "Open 25%";
            case 45:
                return "Open 30%";
            case 46:
                return "Open 35%";
            case 47:
                return "Open 40%";
            case 48:
                return "Open 45%";
            case 49:
                return "Open 50%";
            case 50:
                return "Open 55%";
            case 52:
                return "Open 60%";
            case 53:
                return "Open 65%";
            case 54:
                return "Open 70%";
            case 55:
                return "Open 75%";
            case 56:
                return "Open 80%";
            case 57:
                return "Open 85%";
            case 58:
                return "Open 90%";
            case 59:
                return "Open 95%";
            case 60:
                return "Fault";
            case 61:
                return "Encoder Fault 1";
            case 62:
                return "Encoder Fault 2";
            case 63:
                return "Encoder Fault 3";
            case 64:
                return "Direction Fault";
            case 65:
                return "Memory Fault";
            case 66:
                return "Position Overflow Fault";
            case 67:
                return "Relay Fault";
            case 68:
                return "Battery Setup Fault";
            case 69:
                return "Setup Fault";
            case 70:
                return "I Sense Fault";
            case 71:
                return "Beam Fault";
            case 72:
                return "HI temp Fault";
            case 73:
                return "Motor Control Fault";
            case 74:
                return "Int Memory Fault";
            case 75:
                return "Ext Memory Fault";
            case 76:
                return "Gate Overlap Fault";
            case 77:
                return "M1 Drive Fault";
            case 78:
                return "M2 Drive Fault";
            case 79:
                return "Supply Volt Fault";
            case 80:
                return "M1 I Sense Fault";
            case 81:
                return "M2 I Sense Fault";
            case 82:
                return "M1 V Sense Fault";
            case 83:
                return "M2 V Sense Fault";
            case 84:
                return "Limit Wire Fault";
            case 90:
                return "Cycle Test Paused (Power Cycle)";
            case 91:
                return "Cycle Test Paused (Watchdog)";
            case 92:
                return "Cycle Test Started";
            case 93:
                return "Cycle Test Resumed";
            case 94:
                return "Cycle Test Paused (Manual)";
            case 95:
                return "Cycle Test Paused (device offline)";
            case 96:
                return "Cycle Test Paused (unusual status)";
            case 97:
                return "Cycle Test Cleared";
            case 281:
                return "Connection Established";
            case 282:
                return "Connection Lost";
            case 283:
                return "Motion Alarm Disabled";
            case 284:
                return "Motion Alarm Enabled";
            case 285:
                return "Motion Alarm";
            case 286:
                return "Audio Alarm Disabled";
            case 287:
                return "Audio Alarm Enabled";
            case 288:
                return "Audio Alarm";
            case 289:
                return "Motion and Audio Alarm";
            case 290:
                return "SD Card Detected";
            case 291:
                return "SD Card not detected";
            case 292:
                return "Doorbell Press";
            case 293:
                return "Doorbell Long Press";
            default:
                return "Unhandled";
        }
    }

    /**
     * Most significant city for each time zone - apparently. Also, a simple tuple implementation.
     **/
    public static class CityZone {
        /**
         * Private, but zoneCityName reads name and zoneId directly, which Java allows from the
         * enclosing class.
         */
        private String name;
        private String zoneId;

        /**
         * Make one with a city name and it's zone id.
         *
         * @param name   the city name.
         * @param zoneId the zone id.
         **/
        @SuppressWarnings("SameParameterValue")
        public CityZone(String name, String zoneId) {
            // Values are stored as passed, nulls included; the match methods then compare against
            // a null field without failing and return false.
            this.name = name;
            this.zoneId = zoneId;
        }

        /**
         * Get city name.
         *
         * @return the name.
         **/
        public String getName() {
            return name;
        }

        /**
         * Is the name imparted the same as the name of this city.
         *
         * @param name the name to test.
         * @return true iff the name matches this city's name.
         **/
        public boolean matchesName(String name) {
            // A null argument returns false, and the comparison is exact and case-sensitive, so
            // "london" does not match "London".
            return name != null && name.equals(this.name);
        }

        /**
         * Get city zone id.
         *
         * @return the zone id.
         **/
        public String getZoneId() {
            return zoneId;
        }

        /**
         * Does the zone id of this city match the specified zone id?
         *
         * @param zoneId the zoneId to check.
         * @return true iff the they match.
         **/
        @SuppressWarnings("WeakerAccess")
        public boolean matchesZoneId(String zoneId) {
            // The same exact, case-sensitive comparison, applied to zone ids.
            return zoneId != null && zoneId.equals(this.zoneId);
        }
    }

    /**
     * Get a time zone from a city known to {@link #cityToZoneId(String)}.
     *
     * @param cityName the name of the city to be found.
     * @return the time zone.
     **/
    public static TimeZone timeZoneFor(String cityName) {
        // An unknown city name makes cityToZoneId return null, which is passed straight to
        // TimeZone.getTimeZone; a null cityName throws NullPointerException inside cityToZoneId's
        // switch first.
        return TimeZone.getTimeZone(cityToZoneId(cityName));
    }

    /**
     * Time zone id for one of the known city names.
     *
     * @param cityName the name of a city.
     * @return the time zone id for the city or null if unknown.
     **/
    public static String cityToZoneId(String cityName) {
        String zoneId = null;
        // A switch on a String throws NullPointerException for a null cityName. Matching is exact
        // and case-sensitive, so names must be spelled exactly as zoneCityName returns them:
        // "Australia, Sydney" finds a zone, "Sydney" returns null.
        switch (cityName) {
            case "Almaty":
                zoneId = "Asia/Almaty";
                break;
            case "Amman":
                zoneId = "Asia/Amman";
                break;
            case "Amsterdam":
                zoneId = "Europe/Amsterdam";
                break;
            case "Anchorage":
                zoneId = "America/Anchorage";
                break;
            case "Ashgabat":
                zoneId = "Asia/Ashgabat";
                break;
            case "Athens":
                zoneId = "Europe/Athens";
                break;
            case "Auckland":
                zoneId = "Pacific/Auckland";
                break;
            case "Australia, Adelaide":
                zoneId = "Australia/Adelaide";
                break;
            case "Australia, Brisbane":
                zoneId = "Australia/Brisbane";
                break;
            case "Australia, Canberra":
                zoneId = "Australia/Canberra";
                break;
            case "Australia, Darwin":
                zoneId = "Australia/Darwin";
                break;
            case "Australia, Hobart":
                zoneId = "Australia/Hobart";
                break;
            case "Australia, Melbourne":
                zoneId = "Australia/Melbourne";
                break;
            case "Australia, Perth":
                zoneId = "Australia/Perth";
                break;
            case "Australia, Sydney":
                zoneId = "Australia/Sydney";
                break;
            case "Azores":
                zoneId = "Atlantic/Azores";
                break;
            case "Baghdad":
                zoneId = "Asia/Baghdad";
                break;
            case "Baku":
                zoneId = "Asia/Baku";
                break;
            case "Bangkok":
                zoneId = "Asia/Bangkok";
                break;
            case "Barbados":
                zoneId = "America/Barbados";
                break;
            case "Beijing":
                // Shares the Hong Kong zone.
                zoneId = "Asia/Hong_Kong";
                break;
            case "Beirut":
                zoneId = "Asia/Beirut";
                break;
            case "Belgrade":
                zoneId = "Europe/Belgrade";
                break;
            case "Berlin":
                zoneId = "Europe/Berlin";
                break;
            case "Bishkek":
                zoneId = "Asia/Bishkek";
                break;
            case "Bogota":
                zoneId = "America/Bogota";
                break;
            case "Brazzaville":
                zoneId = "Africa/Brazzaville";
                break;
            case "Brussels":
                zoneId = "Europe/Brussels";
                break;
            case "Buenos Aires":
                zoneId = "America/Argentina/Buenos_Aires";
                break;
            case "Cairo":
                zoneId = "Africa/Cairo";
                break;
            case "Cape Verde":
                zoneId = "Atlantic/Cape_Verde";
                break;
            case "Caracas":
                zoneId = "America/Caracas";
                break;
            case "Casablanca":
                zoneId = "Africa/Casablanca";
                break;
            case "Chicago":
                zoneId = "America/Chicago";
                break;
            case "Chihuahua":
                zoneId = "America/Chihuahua";
                break;
            case "Colombo":
                zoneId = "Asia/Colombo";
                break;
            case "Costa Rica":
                zoneId = "America/Costa_Rica";
                break;
            case "Denver":
                zoneId = "America/Denver";
                break;
            case "Dubai":
                zoneId = "Asia/Dubai";
                break;
            case "Dushanbe":
                zoneId = "Asia/Dushanbe";
                break;
            case "Fiji":
                zoneId = "Pacific/Fiji";
                break;
            case "Guam":
                zoneId = "Pacific/Guam";
                break;
            case "Halifax":
                zoneId = "America/Halifax";
                break;
            case "Harare":
                zoneId = "Africa/Harare";
                break;
            case "Helsinki":
                zoneId = "Europe/Helsinki";
                break;
            case "Hong Kong":
                zoneId = "Asia/Hong_Kong";
                break;
            case "Honolulu":
                zoneId = "Pacific/Honolulu";
                break;
            case "Irkutsk":
                zoneId = "Asia/Irkutsk";
                break;
            case "Jakarta":
                zoneId = "Asia/Jakarta";
                break;
            case "Jerusalem":
                zoneId = "Asia/Jerusalem";
                break;
            case "Kabul":
                zoneId = "Asia/Kabul";
                break;
            case "Karachi":
                zoneId = "Asia/Karachi";
                break;
            case "Kathmandu":
                zoneId = "Asia/Kathmandu";
                break;
            case "Kolkata":
                zoneId = "Asia/Kolkata";
                break;
            case "Krasnoyarsk":
                zoneId = "Asia/Krasnoyarsk";
                break;
            case "Kuala Lumpur":
                zoneId = "Asia/Kuala_Lumpur";
                break;
            case "Kuwait":
                zoneId = "Asia/Kuwait";
                break;
            case "London":
                zoneId = "Europe/London";
                break;
            case "Los Angeles":
                zoneId = "America/Los_Angeles";
                break;
            case "Magadan":
                zoneId = "Asia/Magadan";
                break;
            case "Majuro":
                zoneId = "Pacific/Majuro";
                break;
            case "Manaus":
                zoneId = "America/Manaus";
                break;
            case "Manila":
                zoneId = "Asia/Manila";
                break;
            case "Mexico City":
                zoneId = "America/Mexico_City";
                break;
            case "Midway":
                zoneId = "Pacific/Midway";
                break;
            case "Minsk":
                zoneId = "Europe/Minsk";
                break;
            case "Montevideo":
                zoneId = "America/Montevideo";
                break;
            case "Moscow":
                zoneId = "Europe/Moscow";
                break;
            case "Nairobi":
                zoneId = "Africa/Nairobi";
                break;
            case "New York":
                zoneId = "America/New_York";
                break;
            case "Oral":
                zoneId = "Asia/Oral";
                break;
            case "Phoenix":
                zoneId = "America/Phoenix";
                break;
            case "Rangoon":
                zoneId = "Asia/Rangoon";
                break;
            case "Regina":
                zoneId = "America/Regina";
                break;
            case "Santiago":
                zoneId = "America/Santiago";
                break;
            case "Sarajevo":
                zoneId = "Europe/Sarajevo";
                break;
            case "Sau Paulo":
                zoneId = "America/Sao_Paulo";
                break;
            case "Seoul":
                zoneId = "Asia/Seoul";
                break;
            case "Singapore":
                zoneId = "Singapore";
                break;
            case "South Georgia":
                zoneId = "Atlantic/South_Georgia";
                break;
            case "St. John's":
                zoneId = "America/St_Johns";
                break;
            case "Taipei":
                zoneId = "Asia/Taipei";
                break;
            case "Tashkent":
                zoneId = "Asia/Tashkent";
                break;
            case "Tbilisi":
                zoneId = "Asia/Tbilisi";
                break;
            case "Tehran":
                zoneId = "Asia/Tehran";
                break;
            case "Tijuana":
                zoneId = "America/Tijuana";
                break;
            case "Tirane":
                zoneId = "Europe/Tirane";
                break;
            case "Tokyo":
                zoneId = "Asia/Tokyo";
                break;
            case "Tongatapu":
                zoneId = "Pacific/Tongatapu";
                break;
            case "Ulaanbaatar":
                zoneId = "Asia/Ulaanbaatar";
                break;
            case "Vladivostok":
                zoneId = "Asia/Vladivostok";
                break;
            case "Winhoek":
                zoneId = "Africa/Windhoek";
                break;
            case "Yakutsk":
                zoneId = "Asia/Yakutsk";
                break;
            case "Yekaterinburg":
                zoneId = "Asia/Yekaterinburg";
                break;
            case "Yerevan":
                zoneId = "Asia/Yerevan";
                break;
            case "Zagreb":
                zoneId = "Europe/Zagreb";
                break;
        }

        // Null when no case matched, since the switch has no default.
        return zoneId;
    }

    /**
     * Splits a time text into day, month, year, hour, minute and am/pm components.
     *
     * @param timeText the text to parse.
     * @return always null.
     **/
    public static Instant parseTime(String timeText) {
        if (timeText == null) {
            return null;
        } else {
            timeText = timeText.toLowerCase();
        }
        if (timeText.startsWith("w")) {
            return null;
        }
        // Normalise separators to colons.
        timeText = timeText.replace(",", "");
        timeText = timeText.replace(" ", ":");

        // Split off the trailing two characters.
        timeText = timeText.substring(0, timeText.length() - 2) + ":" + timeText.substring(timeText.length() - 2);
        String[] timeComponents = timeText.split(":");
        String day = timeComponents[0];
        String month = timeComponents[1];
        String year = timeComponents[2];
        String hour = timeComponents[3];
        String minute = timeComponents[4];
        String amPm = timeComponents[5];

        return null;
    }

    /**
     * If string is not null and not empty, return true.
     *
     * @param candidate the string to be tested.
     * @return true iff it's not null and not empty.
     **/
    public static boolean isNotEmpty(String candidate) {
        // Whitespace counts as content, so " " returns true.
        return candidate != null && !candidate.isEmpty();
    }

    /**
     * Best effort parsing of a log text message into the equivalent status code.
     *
     * @param logText the text message for a log line - quite dependent on language presently.
     * @return the status code or 0 if it can't make one.
     **/
    public static int parseLogType(String logText) {
        // Null maps to 0, the code describeStatusCode names Unknown; the same 0 is returned at the
        // end when no pattern matches.
        if (logText == null) {
            return 0;
        }
        // Trimmed and lowercased once, so each later test sees "  Closed " as "closed". Tests run
        // top to bottom and the first match wins, so their order decides the code.
        String messageLower = logText.trim().toLowerCase();
        // Tested first, so a text such as "command sent to open" yields 21 even though it also
        // ends with "open".
        if (messageLower.contains(" sent ")) {
            return 21;
        }
        // Each state is recognised at the end of the text or followed by " by", so "gate closed"
        // and "gate closed by remote" both give 4.
        if (messageLower.endsWith("closed") || messageLower.contains("closed by")) {
            return 4;
        }
        // This test cannot catch the percentages below: "open 5%" ends in "5%", and "open 5% by"
        // does not contain "open by", so each percentage reaches its own test.
        if (messageLower.endsWith("open") || messageLower.contains("open by")) {
            return 1;
        }
        // Percentages map onto codes 40 to 50 and then 52 to 59, so 55% gives 50 and 60% gives 52,
        // matching describeStatusCode's names.
        if (messageLower.endsWith("open 5%") || messageLower.contains("open 5% by")) {
            return 40;
        }
        if (messageLower.endsWith("open 10%") || messageLower.contains("open 10% by")) {
            return 41;
        }
        if (messageLower.endsWith("open 15%") || messageLower.contains("open 15% by")) {
            return 42;
        }
        if (messageLower.endsWith("open 20%") || messageLower.contains("open 20% by")) {
            return 43;
        }
        if (messageLower.endsWith("open 25%") || messageLower.contains("open 25% by")) {
            return 44;
        }
        if (messageLower.endsWith("open 30%") || messageLower.contains("open 30% by")) {
            return 45;
        }
        if (messageLower.endsWith("open 35%") || messageLower.contains("open 35% by")) {
            return 46;
        }
        if (messageLower.endsWith("open 40%") || messageLower.contains("open 40% by")) {
            return 47;
        }
        if (messageLower.endsWith("open 45%") || messageLower.contains("open 45% by")) {
            return 48;
        }
        if (messageLower.endsWith("open 50%") || messageLower.contains("open 50% by")) {
            return 49;
        }
        if (messageLower.endsWith("open 55%") || messageLower.contains("open 55% by")) {
            return 50;
        }
        if (messageLower.endsWith("open 60%") || messageLower.contains("open 60% by")) {
            return 52;
        }
        if (messageLower.endsWith("open 65%") || messageLower.contains("open 65% by")) {
            return 53;
        }
        if (messageLower.endsWith("open 70%") || messageLower.contains("open 70% by")) {
            return 54;
        }
        if (messageLower.endsWith("open 75%") || messageLower.contains("open 75% by")) {
            return 55;
        }
        if (messageLower.endsWith("open 80%") || messageLower.contains("open 80% by")) {
            return 56;
        }
        if (messageLower.endsWith("open 85%") || messageLower.contains("open 85% by")) {
            return 57;
        }
        if (messageLower.endsWith("open 90%") || messageLower.contains("open 90% by")) {
            return 58;
        }
        if (messageLower.endsWith("open 95%") || messageLower.contains("open 95% by")) {
            return 59;
        }
        if (messageLower.endsWith("stopped") || messageLower.contains("stopped by")) {
            return 5;
        }
        // "opening by" does not contain "open by" and "opening" does not end with "open", so
        // opening texts pass the open test above and are caught here with 2.
        if (messageLower.endsWith("opening") || messageLower.contains("opening by")) {
            return 2;
        }
        if (messageLower.endsWith("closing") || messageLower.contains("closing by")) {
            return 3;
        }
        // The part-open titles give 9, 6, 7 and 8; like the movement states, each is matched at
        // the end of the text or followed by " by".
        if (messageLower.endsWith("ventilation") || messageLower.contains("ventilation by")) {
            return 9;
        }
        if (messageLower.endsWith("pedestrian") || messageLower.contains("pedestrian by")) {
            return 6;
        }
        if (messageLower.endsWith("parcel") || messageLower.contains("parcel by")) {
            return 7;
        }
        if (messageLower.endsWith("pet") || messageLower.contains("pet by")) {
            return 8;
        }
        // Switch events are matched anywhere in the text; "light on" and "light off" do not
        // contain each other, so testing on before off does not change the result.
        if (messageLower.contains("light on")) {
            return 11;
        }
        if (messageLower.contains("light off")) {
            return 10;
        }
        if (messageLower.contains("auxiliary on")) {
            return 12;
        }
        if (messageLower.contains("auxiliary off")) {
            return 13;
        }
        if (messageLower.contains("remote control lockout on")) {
            return 14;
        }
        if (messageLower.contains("remote control lockout off")) {
            return 15;
        }
        if (messageLower.contains("phone lockout on")) {
            return 16;
        }
        if (messageLower.contains("phone lockout off")) {
            return 17;
        }
        // Any remaining text mentioning "not supported" gives 20, even one that would match a
        // later pattern.
        if (messageLower.contains("not supported")) {
            return 20;
        }
        // These movement and lock texts must match in full after trimming and lowercasing, so
        // extra words make them miss.
        if (messageLower.equals("forced open / manual movement")) {
            return 30;
        }
        if (messageLower.equals("force open attempted")) {
            return 31;
        }
        if (messageLower.equals("close creepage / manual movement")) {
            return 32;
        }
        if (messageLower.equals("opened after creepage")) {
            return 33;
        }
        if (messageLower.equals("lock manual release")) {
            return 34;
        }
        if (messageLower.equals("lock manual release / offline")) {
            return 35;
        }
        // Both "power reset" and "power on reset" are tested as prefixes, so trailing detail after
        // them still gives 36.
        if (messageLower.startsWith("power reset") || messageLower.startsWith("power on reset")) {
            return 36;
        }
        // Substring tests, so "overloaded", "overload detected" and "obstruction" all qualify.
        if (messageLower.contains("overload")) {
            return 37;
        }
        if (messageLower.contains("obstruct")) {
            return 38;
        }
        if (messageLower.startsWith("reversing")) {
            return 39;
        }
        if (messageLower.startsWith("limit setup")) {
            return 22;
        }
        // compareToIgnoreCase lets the mixed-case literals match the already lowercased text, e.g.
        // "beam fault" equals "Beam Fault". These named faults are tried before the generic fault
        // test at the end.
        if (messageLower.compareToIgnoreCase("Int Memory Fault") == 0) {
            return 74;
        }
        if (messageLower.compareToIgnoreCase("Ext Memory Fault") == 0) {
            return 75;
        }
        if (messageLower.compareToIgnoreCase("Gate Overlap Fault") == 0) {
            return 76;
        }
        if (messageLower.compareToIgnoreCase("M1 Drive Fault") == 0) {
            return 77;
        }
        if (messageLower.compareToIgnoreCase("M2 Drive Fault") == 0) {
            return 78;
        }
        if (messageLower.compareToIgnoreCase("Supply Volt Fault") == 0) {
            return 79;
        }
        if (messageLower.compareToIgnoreCase("M1 I Sense Fault") == 0) {
            return 80;
        }
        if (messageLower.compareToIgnoreCase("M2 I Sense Fault") == 0) {
            return 81;
        }
        if (messageLower.compareToIgnoreCase("M1 V Sense Fault") == 0) {
            return 82;
        }
        if (messageLower.compareToIgnoreCase("M2 V Sense Fault") == 0) {
            return 83;
        }
        if (messageLower.compareToIgnoreCase("Limit Wire Fault") == 0) {
            return 84;
        }
        if (messageLower.compareToIgnoreCase("Encoder Fault 1") == 0) {
            return 61;
        }
        if (messageLower.compareToIgnoreCase("Encoder Fault 2") == 0) {
            return 62;
        }
        if (messageLower.compareToIgnoreCase("Encoder Fault 3") == 0) {
            return 63;
        }
        if (messageLower.compareToIgnoreCase("Direction Fault") == 0) {
            return 64;
        }
        if (messageLower.compareToIgnoreCase("Memory Fault") == 0) {
            return 65;
        }
        if (messageLower.compareToIgnoreCase("Position Overflow Fault") == 0) {
            return 66;
        }
        if (messageLower.compareToIgnoreCase("Relay Fault") == 0) {
            return 67;
        }
        if (messageLower.compareToIgnoreCase("Battery setup Fault") == 0) {
            return 68;
        }
        if (messageLower.compareToIgnoreCase("Setup Fault") == 0) {
            return 69;
        }
        if (messageLower.compareToIgnoreCase("I Sense Fault") == 0) {
            return 70;
        }
        if (messageLower.compareToIgnoreCase("Beam Fault") == 0) {
            return 71;
        }
        if (messageLower.compareToIgnoreCase("HI temp Fault") == 0) {
            return 72;
        }
        if (messageLower.compareToIgnoreCase("Motor Control Fault") == 0) {
            return 73;
        }
        // Cycle-test texts map to codes 90 to 97 by exact wording; each text is compared in full,
        // so the non-numeric order of these tests has no effect.
        if (messageLower.equals("cycle test paused after power cycle")) {
            return 90;
        }
        if (messageLower.equals("cycle test paused by watchdog")) {
            return 91;
        }
        if (messageLower.equals("cycle test manually paused")) {
            return 94;
        }
        if (messageLower.equals("cycle test started")) {
            return 92;
        }
        if (messageLower.equals("cycle test resumed")) {
            return 93;
        }
        if (messageLower.equals("cycle test cleared")) {
            return 97;
        }
        if (messageLower.equals("cycle test paused as device offline")) {
            return 95;
        }
        if (messageLower.equals("cycle test paused due to unusual states")) {
            return 96;
        }
        // Camera and doorbell events are exact matches too; "motion and audio alarm" has its own
        // code rather than matching either single alarm.
        if (messageLower.equals("audio alarm")) {
            return 288;
        }
        if (messageLower.equals("motion alarm")) {
            return 285;
        }
        if (messageLower.equals("motion and audio alarm")) {
            return 289;
        }
        if (messageLower.equals("motion alarm enabled")) {
            return 284;
        }
        if (messageLower.equals("motion alarm disabled")) {
            return 283;
        }
        if (messageLower.equals("audio alarm enabled")) {
            return 287;
        }
        if (messageLower.equals("audio alarm disabled")) {
            return 286;
        }
        if (messageLower.equals("sd card detected")) {
            return 290;
        }
        if (messageLower.equals("sd card not detected")) {
            return 291;
        }
        if (messageLower.equals("doorbell press")) {
            return 292;
        }
        if (messageLower.equals("doorbell long press")) {
            return 293;
        }
        // Last resort: any remaining text containing "fault", such as "door fault", gets the
        // generic 60, while the named faults above keep their own codes.
        if (messageLower.contains("fault")) {
            return 60;
        }
        return 0;
    }

    /**
     * A thread factory to generate nicely named threads.
     **/
    private static class NamedThreadFactory implements ThreadFactory {
        /**
         * Each name is this prefix, a hyphen and a decimal counter.
         */
        private final String prefix;
        /**
         * Counts threads made by this factory, starting at 0; each factory instance has its own
         * counter.
         */
        private int count;

        public NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        /**
         * Synchronized so concurrent calls get distinct numbers, because count++ is a read
         * followed by a write that could otherwise give two threads the same name. Example: prefix
         * "GlobalSchedule" yields GlobalSchedule-0, then GlobalSchedule-1.
         */
        @Override
        public synchronized Thread newThread(Runnable target) {
            return new Thread(target, String.format("%s-%d", this.prefix, this.count++));
        }
    }
}
