/*
 * Robolectric tests that drive the camera module's bridge methods by module name through
 * ReactHarness.call, and check each promise's resolved value, rejection code or message. Helpers
 * create a camera from a uid and password and log it in, expecting login to resolve 0. The video
 * tests build views through the first view manager BndPackage returns. They then wait on messages
 * the connection logs under its own tag, idling the main looper so that posted listener calls run.
 * Each test creates its own camera under a distinct uid.
 */
package au.com.obrenex.controlladoor.foscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import au.com.obrenex.controlladoor.BndPackage;
import au.com.obrenex.controlladoor.host.ReactHarness;
import au.com.obrenex.controlladoor.host.ScriptPromise;

import com.dordato.ipclibrary.video.VideoSurfaceView;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * FoscamCameraModule as BndPackage creates it, driving the stand-in camera in stubs/ (account
 * admin / pw; recordings on 1 May 2024).
 */
@RunWith(RobolectricTestRunner.class)
public class FoscamCameraModuleTest {
    private static final String MODULE = "FoscamCameraModule";
    private ReactHarness harness;

    @Before
    public void setUp() throws Exception {
        // Built before each test, so every test gets its own harness.
        harness = new ReactHarness(null);
    }

    /**
     * Tests read value, code, message or isRejected from the returned promise straight after the
     * call.
     */
    private ScriptPromise call(String method, Object... args) throws Exception {
        return harness.call(MODULE, method, args);
    }

    /**
     * The account name is always admin, and the promise resolves to the handle that every later
     * call takes.
     */
    private int create(String uid, String password) throws Exception {
        return (Integer) call("create", uid, "admin", password).value;
    }

    /**
     * Uses the accepted password and asserts that login resolves 0 before handing the handle back.
     */
    private int loggedIn(String uid) throws Exception {
        int handle = create(uid, "pw");
        assertEquals(0, call("login", handle).value);
        return handle;
    }

    @Test
    public void createsLogsInChecksLogsOutAndDestroys() throws Exception {
        int handle = loggedIn("uid-login");
        // checkHandle gives 2 for a logged-in handle, 0 after logout and -1 once the camera is
        // destroyed, as the asserts below trace.
        assertEquals(2, call("checkHandle", handle).value);
        assertNull(call("logout", handle).value);
        assertEquals(0, call("checkHandle", handle).value);
        assertFalse(call("destroy", handle).isRejected());
        assertEquals(-1, call("checkHandle", handle).value);
        // A destroyed camera logs in again with a new SDK handle.
        assertEquals(0, call("login", handle).value);
        assertEquals(2, call("checkHandle", handle).value);
    }

    @Test
    public void readsDeviceInfoAbilitySdCardWifiAndVersion() throws Exception {
        int handle = create("uid-info", "pw");
        // The handle here was only created, not logged in, yet device info, ability, SD card and
        // Wi-Fi reads still resolve.
        ReadableMap info = (ReadableMap) call("getDeviceInfo", handle).value;
        assertEquals("uid-info", info.getString("uid"));
        assertEquals("1.0.0", info.getString("firmwareVersion"));
        ReadableMap ability = (ReadableMap) call("getDeviceAbility", handle).value;
        assertTrue(ability.getBoolean("enablePT"));
        assertEquals(1, ability.getInt("enableTalk"));
        ReadableMap sd = (ReadableMap) call("getSdInfo", handle).value;
        assertTrue(sd.getBoolean("isExist"));
        // Only free space being below total space is checked, not the values themselves.
        assertTrue(sd.getDouble("freeSpace") < sd.getDouble("totalSpace"));
        assertEquals("HomeNetwork", ((ReadableMap) call("getWiFiSetting", handle).value).getString("ssid"));
        assertEquals("0.0-stand-in", call("getVersionInfo").value);
    }

    @Test
    public void opensAndClosesAudioAndTalk() throws Exception {
        int handle = loggedIn("uid-audio");
        // Each call only has to avoid rejection, and the method name and promise go into the
        // failure text.
        for (String method : new String[] {"openAudio", "openTalk", "closeAudio", "closeTalk"}) {
            ScriptPromise promise = call(method, handle);
            assertFalse(method + " " + promise, promise.isRejected());
        }
    }

    @Test
    public void showsVideoInTheViewClearsReopensAndLetsGoOfIt() throws Exception {
        int handle = loggedIn("uid-video");
        // The first manager BndPackage creates is the one that makes VideoSurfaceView.
        VideoSurfaceViewManager manager =
                (VideoSurfaceViewManager) new BndPackage().createViewManagers(harness.context).get(0);
        VideoSurfaceView view = view(manager, handle);
        // The first frame is seen through the connection's log rather than the listener itself,
        // and a count of 1 means exactly one such line so far.
        awaitLog("IVideoListener.firstFrameDone(" + handle + ")", 1);

        harness.call(MODULE, "clearVideoView", handle);
        awaitLog("Cleared video view", 1);
        // Reopening closes and then opens again, so both the close message and a second first
        // frame must appear.
        harness.call(MODULE, "reopenVideo", handle);
        awaitLog("IVideoListener.closeVideoSucc(" + handle + "): ", 1);
        awaitLog("IVideoListener.firstFrameDone(" + handle + ")", 2);

        // Dropped, the view closes the camera's video, and its 30 s kick no longer reopens it.
        manager.onDropViewInstance(view);
        awaitLog("IVideoListener.closeVideoSucc(" + handle + "): ", 2);
        // Passing 31 seconds of main-looper time goes past the 30 s mark, and any reopen would
        // have logged a third attach.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(2, logged("Attached surface view"));
        // Dropping the view closes its video only, and the camera stays logged in.
        assertEquals(2, call("checkHandle", handle).value);
    }

    @Test
    public void aViewGivenAnotherCameraLetsGoOfTheFirst() throws Exception {
        int first = loggedIn("uid-first");
        int second = loggedIn("uid-second");
        VideoSurfaceViewManager manager =
                (VideoSurfaceViewManager) new BndPackage().createViewManagers(harness.context).get(0);
        VideoSurfaceView view = view(manager, first);
        awaitLog("IVideoListener.firstFrameDone(" + first + ")", 1);

        // Changing the handle prop on the same view closes the first camera's video before the
        // second camera's frames arrive.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("handle", second)));
        awaitLog("IVideoListener.closeVideoSucc(" + first + "): ", 1);
        awaitLog("IVideoListener.firstFrameDone(" + second + ")", 1);
        // The first camera still answers commands after the view has moved off it.
        assertFalse(call("captureSnapshot", first).isRejected());
    }

    /** A view as React Native makes one: created by its manager, then given the props {handle}. */
    private VideoSurfaceView view(VideoSurfaceViewManager manager, int handle) {
        VideoSurfaceView view = manager.createView(1, new ThemedReactContext(harness.context, harness.context), null, null, null);
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("handle", handle)));
        return view;
    }

    /** Runs the main looper until the connection has logged msg count times, for up to 20 seconds. */
    private static void awaitLog(String msg, int count) throws InterruptedException {
        // 2000 rounds with a 10 ms sleep give the 20 s limit, and the loop stops early once the
        // count is reached.
        for (int i = 0; i < 2000 && logged(msg) < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Checks for equality, not at least: a message logged more times than count also fails,
        // and msg doubles as the failure text.
        assertEquals(msg, count, logged(msg));
    }

    private static long logged(String msg) {
        // Only whole-message matches count, so callers pass the full text, including any trailing
        // ": ".
        return ShadowLog.getLogsForTag("FoscamCameraConnection").stream().filter(item -> item.msg.equals(msg)).count();
    }

    @Test
    public void movesPtzAndRejectsAnUnknownMove() throws Exception {
        int handle = loggedIn("uid-ptz");
        // A known move resolves to its own code, while 99 rejects with code CAMERA_ERROR_1.
        assertEquals(3, call("sendPtzCommand", handle, 3).value);
        assertEquals("CAMERA_ERROR_1", call("sendPtzCommand", handle, 99).code);
    }

    @Test
    public void setsMirrorAndFlipEachOnItsOwn() throws Exception {
        int handle = loggedIn("uid-mirror");
        // Each setter must leave the other flag alone, so flip stays true after mirror is turned
        // off.
        call("setMirror", handle, true);
        call("setFlip", handle, true);
        assertEquals(JavaOnlyMap.of("mirror", true, "flip", true), call("getMirrorFlip", handle).value);
        call("setMirror", handle, false);
        assertEquals(JavaOnlyMap.of("mirror", false, "flip", true), call("getMirrorFlip", handle).value);
    }

    @Test
    public void setsAndReadsVideoQuality() throws Exception {
        int handle = loggedIn("uid-quality");
        // A freshly logged-in camera reports quality 0.
        assertEquals(0, call("getVideoQuality", handle).value);
        assertFalse(call("setVideoQuality", handle, 2).isRejected());
        assertEquals(2, call("getVideoQuality", handle).value);
    }

    @Test
    public void listsSdCardRecordingsInRangeAndDownloadsOne() throws Exception {
        int handle = loggedIn("uid-sd");
        // 1 May 2024 07:00 to 13:00 UTC, schedule and motion recordings.
        ReadableArray recordings = (ReadableArray) call("getSDCardRecordings", handle, 1714546800, 1714568400, 3).value;
        // Recordings come back as path strings, and index 1 is the motion recording.
        assertEquals(2, recordings.size());
        assertEquals("/mnt/sd/record/20240501_123000_motion.avi", recordings.getString(1));

        // Downloading resolves to a local path named after the uid, and that file must hold data.
        String path = (String) call("downloadSDCardRecording", handle, recordings.getString(1)).value;
        assertTrue(path.endsWith("uid-sd.avi"));
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void recordsToAFile() throws Exception {
        int handle = loggedIn("uid-record");
        File file = new File(harness.context.getCacheDir(), "record.mp4");
        file.delete();
        assertEquals("file://" + file.getPath(), call("startRecording", handle).value);
        assertEquals("file://" + file.getPath(), call("stopRecording", handle).value);
        assertTrue(file.length() > 0);
    }

    @Test
    public void capturesASnapshot() throws Exception {
        int handle = loggedIn("uid-snap");
        String path = (String) call("captureSnapshot", handle).value;
        // Snapshots land in the files directory as preview_ followed by the uid and .jpg.
        assertEquals(new File(harness.context.getFilesDir(), "preview_uid-snap.jpg").getPath(), path);
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void anUnknownHandleRejectsOrThrows() throws Exception {
        // getDeviceInfo turns an unknown handle into a rejection rather than throwing.
        assertTrue(call("getDeviceInfo", 999).isRejected());
        // login, checkHandle, logout and destroy look the handle up outside any try.
        assertThrows(Exception.class, () -> call("login", 999));
    }

    @Test
    public void aFailedLoginIsReportedAndCommandsFail() throws Exception {
        int handle = create("uid-wrong", "wrong");
        // With a wrong password, login resolves 3, checkHandle then gives 6, and commands reject
        // with a login error code that carries the same 3.
        assertEquals(3, call("login", handle).value);
        assertEquals(6, call("checkHandle", handle).value);
        assertEquals("CAMERA_LOGIN_ERROR_3", call("getDeviceInfo", handle).code);
        // A failed snapshot is reported through its message rather than a login code.
        assertEquals("SNAPSHOT_FAILED", call("captureSnapshot", handle).message);
    }
}
