package com.lorvetor.sdk.util;

import android.util.Log;

/**
 * SDK logging under the tag "xwsdk"; debug lines only after setDebug(true).
 */
public class Logger {
    private static final String TAG = "xwsdk";
    private static boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
