// Stand-in for Flurry's analytics agent: it takes sessions, events and errors and writes each to
// the log under tag "Flurry".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent {
    private static final String TAG = "Flurry";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session ended");
    }

    /**
     * The value is only logged; no session is kept, so it changes nothing.
     */
    public static void setContinueSessionMillis(long millis) {
        Log.i(TAG, "continue session millis " + millis);
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event " + eventId + " " + new TreeMap<String, String>(parameters));
    }

    public static void onError(String errorId, String message, Throwable exception) {
        Log.i(TAG, "error " + errorId + " " + message + " " + exception.getClass().getName());
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.i(TAG, "error " + errorId + " " + message + " " + errorClass);
    }
}
