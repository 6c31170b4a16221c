package com.ellera;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Native Android module to log messages directly to logcat.
 *
 * Usage from JS:
 *   NativeModules.NativeLog.log('[MyTag] my message')
 *   NativeModules.NativeLog.logWithTag('MyTag', 'my message')
 */
public class NativeLogModule extends ReactContextBaseJavaModule {

    private static final String TAG = "NativeLog";
    private final ReactApplicationContext reactContext;

    public NativeLogModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JS reaches this module as NativeModules.NativeLog, so the name must stay "NativeLog".
        return "NativeLog";
    }

    /**
     * Log a message under the NativeLog tag.
     */
    @ReactMethod
    public void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * Log a message with a custom tag.
     * Example: logWithTag("MyTag", "my message")
     */
    @ReactMethod
    public void logWithTag(String tag, String message) {
        // The tag is used as the logcat tag and also prefixed to the text, so it shows up whether
        // or not output is filtered by tag.
        Log.i(tag, "[" + tag + "] " + message);
    }
}
