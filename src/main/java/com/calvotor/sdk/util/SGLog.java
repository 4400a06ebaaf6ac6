/*
 * Passes the tag and message unchanged to Log.d or Log.i.
 */
package com.calvotor.sdk.util;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log.
 */
public final class SGLog {
    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }
}
