/*
 * Calls the NativeLog React module through ReactHarness and uses Robolectric's ShadowLog to check
 * where its messages land. log writes under the NativeLog tag. logWithTag writes at INFO under the
 * given tag, with the message prefixed by that tag in brackets.
 */
package com.ellera;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import au.com.obrenex.controlladoor.host.ReactHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeLogModuleTest {

    @Test
    public void logsUnderItsOwnTagAndUnderTheGivenTag() throws Exception {
        ReactHarness harness = new ReactHarness(null);
        harness.call("NativeLog", "log", "hello");
        harness.call("NativeLog", "logWithTag", "Gate", "opened");

        List<ShadowLog.LogItem> own = ShadowLog.getLogsForTag("NativeLog");
        assertEquals("hello", own.get(0).msg);
        List<ShadowLog.LogItem> tagged = ShadowLog.getLogsForTag("Gate");
        assertEquals("[Gate] opened", tagged.get(0).msg);
        assertEquals(Log.INFO, tagged.get(0).type);
    }
}
