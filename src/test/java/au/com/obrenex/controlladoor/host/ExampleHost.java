package au.com.obrenex.controlladoor.host;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app as Android would and runs a script of the calls its JavaScript makes, one a
 * line: {@code ModuleName.method [JSON arguments]}. Run it with
 * {@code mvn -q test -Dtest=ExampleHost -Dscript=FILE}; it prints each promise's outcome, each
 * event and the log.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ReactHarness harness = new ReactHarness(System.out);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            int space = line.indexOf(' ');
            String call = space < 0 ? line : line.substring(0, space);
            JSONArray args = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
            int dot = call.indexOf('.');
            try {
                ScriptPromise promise = harness.call(call.substring(0, dot), call.substring(dot + 1), args);
                if (promise != null) System.out.println(promise);
            } catch (Exception e) {
                System.out.println("error " + e);
            }
        }
    }
}
