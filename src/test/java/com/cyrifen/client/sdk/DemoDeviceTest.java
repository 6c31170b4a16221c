/*
 * Exercises the demo hub's device requests end to end through the shared `hub` and `sdk` fixtures
 * from DemoHubTestBase: commands, ordering, naming, registration, advanced opener settings,
 * part-open presets, cycle tests and camera settings. Each test drives the blocking form of a
 * request to check the value it returns and what a later read shows. It then sends bad input
 * through the callback form and compares the error codes, collected by errorsOf, against an
 * expected list in the same order. The `parameter`, `parameterValue` and `deviceIds` helpers build
 * requests and flatten results for those comparisons.
 */
package com.cyrifen.client.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyrifen.client.sdk.model.device.CameraDevice;
import com.cyrifen.client.sdk.model.device.CycleTest;
import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedAccess;
import com.cyrifen.client.sdk.model.device.DeviceAdvancedParameter;
import com.cyrifen.client.sdk.model.device.OpenerDevice;
import com.cyrifen.client.sdk.model.log.LogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

/**
 * The demo hub's devices: the openers device1001 (garage), device1002 (gate) and device1003 (dual
 * gate), and the camera device1004.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoDeviceTest extends DemoHubTestBase {

    @Test
    public void commandReachesTheDeviceAndItsLog() throws Exception {
        // Sets are compared because this test does not fix the listing order; device1001 also
        // belongs to demo002, so an id is not unique across hubs.
        assertEquals(set("device1001", "device1002", "device1003", "device1004"), deviceIds(hub.getDevices()));
        assertEquals(set("device1001", "device2001", "devicec2001"), deviceIds(sdk.getHubConnection("demo002").getDevices()));
        // The garage light starts off, so the later true value can only come from the command sent
        // below.
        assertFalse(((OpenerDevice) hub.getDevice("device1001")).lightOn);
        // The listener pushes every device list the hub reports into this queue, and awaitValue is
        // then given a predicate that matches only a list in which device1001's light is on.
        LinkedBlockingQueue<List<Device>> reported = new LinkedBlockingQueue<>();
        hub.setListener(new HubConnectionListener() {
            @Override
            public void onDevicesChanged(List<Device> devices) {
                reported.add(devices);
            }
        });

        hub.sendDeviceCommand("device1001", 16);
        // The opener runs the command (light on) shortly after the hub answers.
        awaitValue(reported, devices -> devices.stream()
                .anyMatch(device -> device.deviceId.equals("device1001") && ((OpenerDevice) device).lightOn));
        // The cached device read after the event must agree with the event, while the gate
        // (device1002) keeps its light off, showing the command touched only its target.
        assertTrue(((OpenerDevice) hub.getDevice("device1001")).lightOn);
        assertFalse(((OpenerDevice) hub.getDevice("device1002")).lightOn);

        List<LogEntry> logs = hub.getDeviceLogs("device1001");
        // The garage's log holds exactly two entries, of types 4 then 11, in that order.
        assertEquals(Arrays.asList(4, 11), logs.stream().map(log -> log.logType).collect(Collectors.toList()));
        // An unknown id gives error 20 whether the request is a command, a device read or a log
        // read.
        assertEquals(Arrays.asList(20, 20, 20), errorsOf(
                callback -> hub.sendDeviceCommand("device9999", 16, callback),
                callback -> hub.getDevice("device9999", callback),
                callback -> hub.getDeviceLogs("device9999", callback)));
    }

    @Test
    public void devicesAreListedInMyOrder() throws Exception {
        List<String> order = Arrays.asList("device1004", "device1002", "device1001", "device1003");
        // The call returns the order as the hub stored it, which must match the request exactly.
        List<String> ordered = call(callback -> hub.setMyDeviceOrder(order, callback));
        assertEquals(order, ordered);
        // Unlike the set comparisons elsewhere, this checks that getDevices now lists devices in
        // the chosen order.
        assertEquals(order, hub.getDevices().stream().map(device -> device.deviceId).collect(Collectors.toList()));
        SddFutureCallback<List<String>> unknown = new SddFutureCallback<>();
        // An order naming a device the hub lacks is refused with 20, taken here straight from the
        // future callback.
        hub.setMyDeviceOrder(Arrays.asList("device9999"), unknown);
        assertEquals(20, errorOf(unknown::getOrThrow));
    }

    @Test
    public void renamedDeviceIsReadBack() throws Exception {
        assertEquals("Side Garage", hub.setDeviceName("device1001", "Side Garage").name);
        assertEquals("Side Garage", hub.getDevice("device1001").name);
    }

    @Test
    public void deviceNamesMustBeNewPrintableAndThreeToSixteenCharacters() throws Exception {
        // Expected codes in call order: "ab" (too short) 1100, a seventeen-character name 1101,
        // "Café" with a non-ASCII letter 1102, "My Gate" (a name the test title calls not new)
        // 1103, and an unknown device 20.
        assertEquals(Arrays.asList(1100, 1101, 1102, 1103, 20), errorsOf(
                callback -> hub.setDeviceName("device1001", "ab", callback),
                callback -> hub.setDeviceName("device1001", "Seventeen chars!!", callback),
                callback -> hub.setDeviceName("device1001", "Caf\u00e9", callback),
                callback -> hub.setDeviceName("device1001", "My Gate", callback),
                callback -> hub.setDeviceName("device9999", "Shed", callback)));
        // None of the refused renames reached the garage, which keeps its starting name.
        assertEquals("My Garage", hub.getDevice("device1001").name);
    }

    @Test
    public void registersRefreshesAndDeregistersDevices() throws Exception {
        // Serial 0000000200000002 registers as device4932, a type 2 opener named "My Gate!".
        OpenerDevice gate = hub.startDeviceRegister("0000000200000002");
        assertEquals("device4932", gate.deviceId);
        assertEquals("My Gate!", gate.name);
        assertEquals(2, gate.deviceType);
        // Registering the same serial a second time and registering an unrecognised serial both
        // fail with 1200.
        assertEquals(Arrays.asList(1200, 1200), errorsOf(
                callback -> hub.startDeviceRegister("0000000200000002", callback),
                callback -> hub.startDeviceRegister("1234567812345678", callback)));

        Device refreshed = hub.startDeviceRefresh("device4932");
        assertEquals("My Gate!", refreshed.name);
        // Refreshing the dual gate reports device type 6.
        assertEquals(6, hub.startDeviceRefresh("device1003").deviceType);

        SddFutureCallback<Void> deregistered = new SddFutureCallback<>();
        // The deregister request returns a non-null handle, and completion is awaited separately
        // through the callback.
        assertNotNull(hub.startDeviceDeregister("device4932", deregistered));
        deregistered.getOrThrow();
        // Force deregistration removes device1002 even though it was never registered in this
        // test.
        hub.startDeviceForceDeregister("device1002");
        assertEquals(set("device1001", "device1003", "device1004"), deviceIds(hub.getDevices()));
        // Both removed devices now count as unknown: deregistering device4932 again and refreshing
        // device1002 each give 20.
        assertEquals(Arrays.asList(20, 20), errorsOf(
                callback -> hub.startDeviceDeregister("device4932", callback),
                callback -> hub.startDeviceRefresh("device1002", callback)));
    }

    @Test
    public void advancedAccessAndParametersAreStored() throws Exception {
        DeviceAdvancedAccess access = new DeviceAdvancedAccess();
        access.enabled = true;
        access.daysOfWeek = Arrays.asList(true, true, true, true, true, false, false);
        access.dailyStartTime = LocalTime.of(8, 0);
        access.dailyEndTime = LocalTime.of(17, 30);
        // Access is stored on the gate and read back field by field, including the
        // Monday-to-Friday flags and the 08:00 to 17:30 window.
        hub.setDeviceAdvancedAccess("device1002", access);
        DeviceAdvancedAccess stored = ((OpenerDevice) hub.getDevice("device1002")).advancedAccess;
        assertTrue(stored.enabled);
        assertEquals(access.daysOfWeek, stored.daysOfWeek);
        assertEquals(LocalTime.of(8, 0), stored.dailyStartTime);
        assertEquals(LocalTime.of(17, 30), stored.dailyEndTime);

        DeviceAdvancedParameter set = hub.setDeviceAdvancedParameter("device1001", parameter(3, 600));
        assertEquals(3, set.code);
        assertEquals(600, set.value);
        assertEquals(600, parameterValue((OpenerDevice) hub.getDevice("device1001"), 3));
    }

    @Test
    public void advancedSettingsRefuseBadValuesAndNonOpeners() throws Exception {
        // Expected codes in call order: code 3 at 651 and code 0 at 256 are out of range (1412),
        // code 9 gives 22, any advanced setting on the camera gives 1401, and an unknown device
        // gives 20.
        assertEquals(Arrays.asList(1412, 1412, 22, 1401, 1401, 20), errorsOf(
                callback -> hub.setDeviceAdvancedParameter("device1001", parameter(3, 651), callback),
                callback -> hub.setDeviceAdvancedParameter("device1001", parameter(0, 256), callback),
                callback -> hub.setDeviceAdvancedParameter("device1001", parameter(9, 1), callback),
                callback -> hub.setDeviceAdvancedParameter("device1004", parameter(3, 1), callback),
                callback -> hub.setDeviceAdvancedAccess("device1004", new DeviceAdvancedAccess(), callback),
                callback -> hub.setDeviceAdvancedAccess("device9999", new DeviceAdvancedAccess(), callback)));
        // The value of parameter 3 stays 20, so no refused request changed it.
        assertEquals(20, parameterValue((OpenerDevice) hub.getDevice("device1001"), 3));
    }

    @Test
    public void partOpenModesMoveBetweenPresets() throws Exception {
        // The garage starts with modes 58, 55 and 57; taking 55 for preset 5 hands 58 to preset 6.
        OpenerDevice garage = hub.setDevicePartOpenAlias("device1001", 5, 55);
        // The returned opener already shows the swap: 55 is now in partOpen1Mode and 58 has moved
        // to partOpen2Mode, while 57 stays in partOpen3Mode.
        assertEquals(55, garage.partOpen1Mode);
        assertEquals(58, garage.partOpen2Mode);
        assertEquals(57, garage.partOpen3Mode);
        assertEquals(58, ((OpenerDevice) hub.getDevice("device1001")).partOpen2Mode);

        // A closed door has no position to keep as a preset.
        assertEquals(Arrays.asList(1414, 1410, 1401, 1411), errorsOf(
                callback -> hub.setDevicePartOpenAlias("device1001", 5, 54, callback),
                callback -> hub.setDevicePartOpenAlias("device1001", 8, 55, callback),
                callback -> hub.setDevicePartOpenAlias("device1004", 5, 55, callback),
                callback -> hub.setDevicePartOpenPosition("device1001", 5, callback)));
    }

    @Test
    public void cycleTestSettingsAreReadBack() throws Exception {
        CycleTest initial = hub.getDeviceCycleTest("device1001");
        assertFalse(initial.active);
        assertEquals(0, initial.count);

        assertTrue(hub.setDeviceCycleTestActive("device1001", true).active);
        assertEquals(10, hub.setDeviceCycleTestProgressNotification("device1001", 10).progressNotificationCount);
        assertEquals(3, hub.setDeviceCycleTestWaitTime("device1001", 3).waitTime);
        // Reset zeroes the count but keeps active, the notification count of 10 and the wait time
        // of 3 that were just set.
        CycleTest reset = hub.resetDeviceCycleTest("device1001");
        assertTrue(reset.active);
        assertEquals(0, reset.count);
        assertEquals(10, reset.progressNotificationCount);
        assertEquals(3, reset.waitTime);
        // The gate's cycle test stays inactive, so the settings above belong to the garage alone.
        assertFalse(hub.getDeviceCycleTest("device1002").active);

        // Cycle tests are refused on the camera with 1401 and on an unknown device with 20.
        assertEquals(Arrays.asList(1401, 20), errorsOf(
                callback -> hub.getDeviceCycleTest("device1004", callback),
                callback -> hub.setDeviceCycleTestActive("device9999", true, callback)));
    }

    @Test
    public void cameraSettingsAndRegistration() throws Exception {
        assertEquals(2, hub.setCameraChimeType("device1004", 2).chimeType);
        CameraDevice motion = hub.setCameraMotionDetectionSettings("device1004", true, 7);
        assertTrue(motion.motionDetectionEnabled);
        assertEquals(7, motion.motionDetectionSensitivity);
        CameraDevice audio = hub.setCameraAudioDetectionSettings("device1004", true, 3);
        assertTrue(audio.audioDetectionEnabled);
        assertEquals(3, audio.audioDetectionSensitivity);
        // Updating the audio settings leaves the motion sensitivity set just before at 7.
        assertEquals(7, audio.motionDetectionSensitivity);
        // The first flag sets audio-triggered recording and the second sets motion-triggered
        // recording, as the two assertions below show.
        CameraDevice recording = hub.setCameraSDRecordingSettings("device1004", true, false);
        assertTrue(recording.audioDetectionRecordingEnabled);
        assertFalse(recording.motionDetectionRecordingEnabled);
        assertEquals(2, ((CameraDevice) hub.getDevice("device1004")).chimeType);

        // Camera uid5606 registers as device5606 and then appears in the hub's device list.
        CameraDevice added = hub.startCameraRegister("uid5606");
        assertEquals("uid5606", added.cameraUid);
        assertEquals("device5606", added.deviceId);
        assertTrue(deviceIds(hub.getDevices()).contains("device5606"));

        // Expected codes in call order: registering uid5606 again and registering uid9999 both
        // give 904, a chime type on an opener gives 1401, and an unknown device gives 20.
        assertEquals(Arrays.asList(904, 904, 1401, 20), errorsOf(
                callback -> hub.startCameraRegister("uid5606", callback),
                callback -> hub.startCameraRegister("uid9999", callback),
                callback -> hub.setCameraChimeType("device1001", 1, callback),
                callback -> hub.setCameraChimeType("device9999", 1, callback)));
    }

    private static DeviceAdvancedParameter parameter(int code, int value) {
        DeviceAdvancedParameter parameter = new DeviceAdvancedParameter();
        // The code is narrowed to a byte; every code these tests use, 0 to 9, fits unchanged.
        parameter.code = (byte) code;
        parameter.value = value;
        return parameter;
    }

    private static int parameterValue(OpenerDevice device, int code) {
        // Returns the first parameter with the given code; if the opener has none, get() throws
        // NoSuchElementException and the test fails.
        return device.advancedParameters.stream().filter(parameter -> parameter.code == code)
                .findFirst().get().value;
    }

    private static HashSet<String> deviceIds(List<Device> devices) {
        // Collecting into a HashSet drops the order, and any duplicate id would collapse into one
        // entry.
        return devices.stream().map(device -> device.deviceId).collect(Collectors.toCollection(HashSet::new));
    }
}
