/*
 * Thin static wrappers over android.util.Log. The one-argument forms log under the shared TAG, and
 * the two-argument forms use the caller's tag. Error logging takes either a text or a Throwable
 * with its stack trace.
 */
package com.game.tools;

import android.util.Log;

/**
 * Static logging onto android.util.Log, under one tag unless the caller names its own.
 */
public class PlatformLog {

    private static final String TAG = "PlatformLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        // String.valueOf turns a null message into the text "null" before it is logged.
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        // getMessage may be null, so it is wrapped the same way; the throwable is passed on so its
        // stack trace is logged too.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
