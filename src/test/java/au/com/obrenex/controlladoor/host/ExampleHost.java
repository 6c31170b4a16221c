package au.com.obrenex.controlladoor.host;

import com.cyrifen.client.sdk.HotspotConnection;
import com.cyrifen.client.sdk.HubConnection;
import com.cyrifen.client.sdk.SddCallback;
import com.cyrifen.client.sdk.SddProgressMessage;
import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.api.GsonProvider;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android would and runs a script of calls, one a line, printing each outcome,
 * each event and the log. Run it with {@code mvn -q test -Dtest=ExampleHost -Dscript=FILE}.
 * <ul>
 * <li>{@code ModuleName.method [JSON arguments]}: a React Native module's method, as the app's
 * JavaScript calls it (a promise is appended where the method takes one);</li>
 * <li>{@code SddSdk.method [JSON arguments]}: the SDK's call on SddSdk.getInstance(), its callback
 * form where it has one;</li>
 * <li>{@code Hub.method [hubId, JSON arguments]}: the callback form of a HubConnection operation
 * on SddSdk.getInstance().getHubConnection(hubId); {@code LegacyHub.method [hubId, ...]} the same
 * on getHubConnectionLegacy(hubId), and {@code Hotspot.method [JSON arguments]} on
 * getHotspotConnection();</li>
 * <li>{@code Name.method [JSON arguments]}: a static method of the stand-in class standin.Name in
 * stubs/hub, such as starting the stand-in hub.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private final Gson gson = GsonProvider.getGson();
    private ReactHarness harness;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        AndroidKeyStoreStandIn.install();
        harness = new ReactHarness(System.out);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            int space = line.indexOf(' ');
            String call = space < 0 ? line : line.substring(0, space);
            JSONArray args = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
            int dot = call.indexOf('.');
            String target = call.substring(0, dot);
            String method = call.substring(dot + 1);
            try {
                if (target.equals("SddSdk") && find(SddSdk.class, method, args.length(), true) != null) {
                    invokeWithCallback(SddSdk.getInstance(), method, args, 0);
                } else if (target.equals("SddSdk")) {
                    System.out.println("return " + describe(invoke(SddSdk.getInstance(), method, args, 0, false)));
                } else if (target.equals("Hub")) {
                    invokeWithCallback(SddSdk.getInstance().getHubConnection(args.getString(0)), method, args, 1);
                } else if (target.equals("LegacyHub")) {
                    invokeWithCallback(SddSdk.getInstance().getHubConnectionLegacy(args.getString(0)), method, args, 1);
                } else if (target.equals("Hotspot")) {
                    invokeWithCallback(SddSdk.getInstance().getHotspotConnection(), method, args, 0);
                } else if (isStandIn(target)) {
                    System.out.println("return " + describe(invoke(Class.forName("standin." + target), method, args, 0, false)));
                } else {
                    ScriptPromise promise = harness.call(target, method, args);
                    if (promise != null) System.out.println(promise);
                    // Events a call sets off (a door starts moving half a second after its
                    // command) come from SDK threads; a short pause prints them after the call.
                    harness.clock.sleep(700);
                }
            } catch (Exception e) {
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("error " + cause);
            }
        }
    }

    private static boolean isStandIn(String name) {
        try {
            Class.forName("standin." + name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The method taking that many arguments, plus a callback if asked; null if there is none. */
    private static Method find(Class<?> type, String name, int arguments, boolean withCallback) {
        int count = arguments + (withCallback ? 1 : 0);
        for (Method method : type.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != count) continue;
            if (withCallback == (count > 0 && types[count - 1] == SddCallback.class)) return method;
        }
        return null;
    }

    /** Calls the method with as many parameters as there are arguments after {@code from}, plus a callback if asked. */
    private Object invoke(Object target, String name, JSONArray args, int from, boolean withCallback, Object... callback) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Method method = find(type, name, args.length() - from, withCallback);
        if (method == null) throw new NoSuchMethodException(name + " with " + (args.length() - from) + " arguments");
        Object[] values = new Object[method.getParameterCount()];
        for (int i = 0; i < args.length() - from; i++) {
            Object arg = args.get(from + i);
            String json = arg instanceof String ? JSONObject.quote((String) arg) : arg.toString();
            values[i] = gson.fromJson(json, method.getGenericParameterTypes()[i]);
        }
        if (withCallback) values[values.length - 1] = callback[0];
        return method.invoke(target, values);
    }

    /** A connection is shown by its hub id; anything else as the SDK's JSON. */
    private String describe(Object value) {
        if (value instanceof HotspotConnection) return "hotspot " + ((HotspotConnection) value).getHubId();
        if (value instanceof HubConnection) return "hub " + ((HubConnection) value).getHubId();
        return gson.toJson(value);
    }

    private void invokeWithCallback(Object target, String name, JSONArray args, int from) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        SddCallback<Object> callback = new SddCallback<Object>() {
            @Override
            public void onSuccess(Object value) {
                System.out.println("success " + describe(value));
                done.countDown();
            }

            @Override
            public void onError(int errorCode) {
                System.out.println("error " + errorCode);
                done.countDown();
            }

            @Override
            public void onProgress(SddProgressMessage progressMessage) {
                System.out.println("progress " + progressMessage.state + " " + describe(progressMessage.data));
            }
        };
        invoke(target, name, args, from, true, callback);
        // the clock and the main looper run meanwhile, so that broadcasts (the phone's Wi-Fi changes) arrive
        for (int i = 0; i < 1500 && !done.await(20, TimeUnit.MILLISECONDS); i++) harness.clock.idle();
        if (done.getCount() > 0) System.out.println("no answer");
    }
}
