/*
 * Builds a React application context over the app Robolectric started, gathers the native modules
 * its package list makes, and calls their @ReactMethod methods reflectively, turning JSON
 * arguments into the types those methods declare. Whatever a module emits through a JavaScript
 * module's emit is recorded in events and, when out is not null, printed. A method taking a
 * Promise gets a ScriptPromise, and call holds the calling thread, running the clock and the main
 * looper, until it settles or about 20 seconds pass. Tests also use convert, toMap and toArray
 * directly to build arguments.
 */
package au.com.obrenex.controlladoor.host;

import android.os.Looper;

import au.com.obrenex.controlladoor.MainApplication;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Plays React Native's and the JavaScript side's part for the app that Robolectric started: a
 * React context, the modules of the app's package list, calls made as JavaScript makes them,
 * promises and the events the modules emit.
 */
public class ReactHarness {
    /**
     * Synchronized because emit may be called from threads other than the caller's; a reader
     * walking it, as a subList scan does, must hold the list's own lock so an add cannot
     * interleave.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public final ReactApplicationContext context;
    /**
     * Built with the harness, so its idles advance the app clock by the wall time passed since
     * construction.
     */
    public final RunningClock clock = new RunningClock();
    /**
     * May be null, as the module tests pass it; every print checks it first.
     */
    private final PrintStream out;
    private final List<ReactPackage> packages;
    /**
     * Filled once in the constructor by name; two eager modules sharing a name leave only the
     * later one.
     */
    private final Map<String, NativeModule> modules = new HashMap<>();

    public ReactHarness(PrintStream out) throws Exception {
        this.out = out;
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Every JavaScript module asked for is a proxy: a call named emit is recorded as its first
        // two arguments joined by a space, so an event name and a map read as "NAME " followed by
        // the map's text; any other method returns null.
        context = new BridgeReactContext(app) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
                return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                        (proxy, method, args) -> {
                            if (method.getName().equals("emit")) emitted(args[0] + " " + args[1]);
                            return null;
                        }));
            }
        };
        // getPackages is protected, hence setAccessible; invoking it on the app's host still runs
        // the app's override, since reflection dispatches virtually.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<ReactPackage> list = (List<ReactPackage>) getPackages.invoke(app.getReactNativeHost());
        packages = list;
        for (ReactPackage reactPackage : packages) {
            // React Native's own packages make their modules on demand; the app's make them all at once.
            if (reactPackage instanceof BaseReactPackage) continue;
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
    }

    private void emitted(String event) {
        events.add(event);
        if (out != null) out.println("event " + event);
    }

    /**
     * Eager modules come from the map; otherwise the first on-demand package in list order that
     * knows the name supplies it, and the null check stops later packages from being asked. A
     * module found this way is not stored, so each lookup asks again.
     */
    public NativeModule module(String name) {
        NativeModule module = modules.get(name);
        for (ReactPackage reactPackage : packages) {
            if (module == null && reactPackage instanceof BaseReactPackage) {
                module = reactPackage.getModule(name, context);
            }
        }
        if (module == null) throw new IllegalArgumentException("No module " + name);
        return module;
    }

    /** Calls a module's method as JavaScript would; returns its promise, or null if it takes none. */
    public ScriptPromise call(String moduleName, String methodName, Object... args) throws Exception {
        // Wraps the Java values in a JSONArray so both overloads share one conversion; convert
        // treats null and JSONObject.NULL alike.
        return call(moduleName, methodName, new JSONArray(args));
    }

    public ScriptPromise call(String moduleName, String methodName, JSONArray args) throws Exception {
        NativeModule module = module(moduleName);
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) continue;
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            ScriptPromise promise = null;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Promise.class) {
                    values[i] = promise = new ScriptPromise();
                } else if (types[i] == Callback.class) {
                    // A Callback only prints what it is called with and settles nothing.
                    values[i] = (Callback) callbackArgs -> out("callback " + JavaOnlyArray.of(callbackArgs));
                } else {
                    values[i] = convert(types[i], args.opt(i));
                }
            }
            // A throw inside the module surfaces here wrapped in InvocationTargetException.
            method.invoke(module, values);
            // Returns even when the promise is still pending after the wait; callers decide what
            // pending means.
            if (promise != null) await(promise);
            return promise;
        }
        throw new IllegalArgumentException("No method " + moduleName + "." + methodName);
    }

    private void out(String line) {
        if (out != null) out.println(line);
    }

    /** Runs the clock and the main looper while the promise is pending, for up to 20 seconds. */
    public void await(ScriptPromise promise) throws InterruptedException {
        // await(0) checks without blocking; 2000 rounds of an idle and a 10 ms sleep give the
        // bound of about 20 seconds, and the last idle gives the main looper one more turn once
        // the loop ends.
        for (int i = 0; i < 2000 && !promise.await(0); i++) {
            clock.idle();
            Thread.sleep(10);
        }
        clock.idle();
    }

    /**
     * Numbers are narrowed with Number's own methods, so 2.7 for an int gives 2, and a number for
     * a String parameter becomes its text, 5 giving "5"; booleans and unlisted types pass through
     * unchanged.
     */
    static Object convert(Class<?> type, Object json) throws JSONException {
        if (json == null || json == JSONObject.NULL) return null;
        if (type == ReadableMap.class) return toMap((JSONObject) json);
        if (type == ReadableArray.class) return toArray((JSONArray) json);
        if (type == int.class || type == Integer.class) return ((Number) json).intValue();
        if (type == double.class || type == Double.class) return ((Number) json).doubleValue();
        if (type == long.class || type == Long.class) return ((Number) json).longValue();
        if (type == float.class || type == Float.class) return ((Number) json).floatValue();
        if (type == String.class) return json.toString();
        return json;
    }

    /**
     * Every number is stored as a double, so {"value":5} holds 5.0; strings and any other value
     * are stored by their toString.
     */
    public static JavaOnlyMap toMap(JSONObject json) throws JSONException {
        JavaOnlyMap map = new JavaOnlyMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) map.putMap(key, toMap((JSONObject) value));
            else if (value instanceof JSONArray) map.putArray(key, toArray((JSONArray) value));
            else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
            else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
            else if (value == JSONObject.NULL) map.putNull(key);
            else map.putString(key, value.toString());
        }
        return map;
    }

    /**
     * Same rules as toMap, element by element in order.
     */
    public static JavaOnlyArray toArray(JSONArray json) throws JSONException {
        JavaOnlyArray array = new JavaOnlyArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);
            if (value instanceof JSONObject) array.pushMap(toMap((JSONObject) value));
            else if (value instanceof JSONArray) array.pushArray(toArray((JSONArray) value));
            else if (value instanceof Number) array.pushDouble(((Number) value).doubleValue());
            else if (value instanceof Boolean) array.pushBoolean((Boolean) value);
            else if (value == JSONObject.NULL) array.pushNull();
            else array.pushString(value.toString());
        }
        return array;
    }
}
