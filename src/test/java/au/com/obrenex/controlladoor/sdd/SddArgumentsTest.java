/*
 * Tests the hub module's parsing helpers and error mapping directly, without a module call:
 * ReactHarness.toArray and toMap build, from JSON text, the React values JavaScript would pass,
 * and each helper's result is checked field by field.
 */
package au.com.obrenex.controlladoor.sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import au.com.obrenex.controlladoor.RnUtilsKt;
import au.com.obrenex.controlladoor.host.ReactHarness;

import com.cyrifen.client.sdk.model.user.UserDevicePermissions;
import com.cyrifen.client.sdk.model.user.UserTimePermissions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.Map;

/** The arguments the hub module parses from JavaScript itself, and the codes it rejects with. */
@RunWith(RobolectricTestRunner.class)
public class SddArgumentsTest {

    @Test
    public void devicePermissionsNeedAMapAndTheLastOfAnIdWins() throws Exception {
        // Four entries: device1001 with level 2, an id without permissions, permissions without an
        // id, and device1001 again with level 3. Only complete entries count, and the later
        // device1001 replaces the earlier one whole, so deviceHistoryEnabled, true only in the
        // first, reads false.
        Map<String, UserDevicePermissions> permissions = SddUtils.INSTANCE.parseUserDevicePermissions(
                ReactHarness.toArray(new JSONArray("[{\"deviceId\":\"device1001\",\"devicePermissions\":"
                        + "{\"accessLevel\":2,\"deviceHistoryEnabled\":true}},"
                        + "{\"deviceId\":\"device1002\"},"
                        + "{\"devicePermissions\":{\"accessLevel\":1}},"
                        + "{\"devicePermissions\":{\"accessLevel\":3,\"notificationsEnabled\":true},"
                        + "\"deviceId\":\"device1001\"}]")));
        assertEquals(1, permissions.size());
        UserDevicePermissions garage = permissions.get("device1001");
        assertEquals(3, garage.accessLevel);
        assertTrue(garage.notificationsEnabled);
        assertFalse(garage.deviceHistoryEnabled);
    }

    @Test
    public void timePermissionsTakeIsoTextAndLeaveNullsUnset() throws Exception {
        // The seventh argument sets oneTimeLimitExpiration, hour 8 here; the nulls leave
        // startDateTime, endDateTime and oneTimeLimit null, and the two-entry weekday array keeps
        // its length.
        UserTimePermissions set = SddUtils.INSTANCE.parseUserTimePermissions("07:30:15", "18:00", null, null,
                ReactHarness.toArray(new JSONArray("[true,false]")), null, "2030-01-01T08:00");
        assertEquals(LocalTime.of(7, 30, 15), set.dailyStartTime);
        assertEquals(LocalTime.of(18, 0), set.dailyEndTime);
        assertEquals(2, set.daysOfWeek.size());
        assertFalse(set.daysOfWeek.get(1));
        assertEquals(8, set.oneTimeLimitExpiration.getHour());
        assertNull(set.startDateTime);
        assertNull(set.endDateTime);
        assertNull(set.oneTimeLimit);
        // A one-digit hour fails, since ISO local time needs two digits.
        assertThrows(DateTimeParseException.class, () -> SddUtils.INSTANCE.parseUserTimePermissions(
                "7:30", null, null, null, null, null, null));
    }

    @Test
    public void boxedNumbersUnboxOnlyWhenSet() throws Exception {
        // toMap stores 5 as 5.0 and unboxInt gives back Integer 5; a null value and a missing key
        // both give null.
        assertEquals(Integer.valueOf(5), RnUtilsKt.unboxInt(ReactHarness.toMap(new JSONObject("{\"value\":5}"))));
        assertNull(RnUtilsKt.unboxInt(ReactHarness.toMap(new JSONObject("{\"value\":null}"))));
        assertNull(RnUtilsKt.unboxInt(ReactHarness.toMap(new JSONObject("{}"))));
    }

    @Test
    public void errorCodesGetNamesAndNumberedMessages() {
        // Known numbers get names, messages carry the number in brackets, -1 maps to
        // SDD_ERROR_TODO, and an unlisted number such as 42 falls back to SDD_ERROR_42 with
        // "Unknown error".
        assertEquals("SDD_ERROR_INVALID_REGISTRATION_CODE", SddModelsKt.parseErrorCode(80));
        assertEquals("SDD_ERROR_INVALID_REGISTRATION_PASSWORD", SddModelsKt.parseErrorCode(81));
        assertEquals("(81) Invalid phone registration code or password", SddModelsKt.parseErrorMessage(81));
        assertEquals("SDD_ERROR_ADMIN_REQUIRED", SddModelsKt.parseErrorCode(8));
        assertEquals("SDD_ERROR_TODO", SddModelsKt.parseErrorCode(-1));
        assertEquals("SDD_ERROR_42", SddModelsKt.parseErrorCode(42));
        assertEquals("(42) Unknown error", SddModelsKt.parseErrorMessage(42));
    }
}
