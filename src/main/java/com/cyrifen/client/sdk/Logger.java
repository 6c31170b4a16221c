package com.cyrifen.client.sdk;

import android.util.Log;

/**
 * The SDK's log. Levels run from 0 (verbose: everything) through 1 debug, 2 info, 3 warn and
 * 4 error to 5 (nothing); a message is written when its level is at least the one set.
 */
public final class Logger {
    private static final int VERBOSE = 0;
    private static final int DEBUG = 1;
    private static final int WARN = 3;
    private static final int ERROR = 4;

    private static volatile int level = SdkBuildConfig.DEBUG ? VERBOSE : DEBUG;

    private Logger() {
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void verbose(String tag, String message) {
        if (level <= VERBOSE) Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void debug(String tag, String message) {
        if (level <= DEBUG) Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        if (level <= WARN) Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void error(String tag, String message) {
        if (level <= ERROR) Log.e(tag, message);
    }
}
