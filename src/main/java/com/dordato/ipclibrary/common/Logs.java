/*
 * Static wrappers over android.util.Log at debug, info and error levels, all under TAG, so one
 * logcat filter shows the library's output.
 */
package com.dordato.ipclibrary.common;

import android.util.Log;

/**
 * The library's log, under one tag.
 */
public class Logs {
    private static final String TAG = "ipclibrary";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
