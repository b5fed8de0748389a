/*
 * Static wrappers around Android Log that write every message under one shared tag, each gated by
 * the shared enabled flag so all output can be turned off in one place.
 */
package com.gardazo.xpos;

import android.util.Log;

public class PosLog {

    private static String logTag = "POS_SDK";

    protected static Boolean enabled = true;

    protected static void logInfo(String msg) {
        if (enabled) {
            Log.i(logTag, msg);
        }
    }

    protected static void logError(String msg) {
        if (enabled) {
            Log.e(logTag, msg);
        }
    }

    public static void logException(Exception e) {
        if (enabled) Log.e(logTag, e.toString());
    }

    public static void logDebug(String msg) {
        if (enabled) {
            Log.d(logTag, msg);
        }
    }

    protected static void logInt(int integer) {
        if (enabled) {
            // Integers go out at debug level through logDebug, which checks the flag again.
            logDebug(Integer.toString(integer));
        }
    }

    public static void logFailure(String errorType) {
        if (enabled) {
            logError(errorType);
        }
    }
}
