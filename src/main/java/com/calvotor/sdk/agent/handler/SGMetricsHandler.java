/*
 * Every event overload ends in one of two FlurryAgent.logEvent calls. Callers may therefore pass a
 * single value, a list joined into one value, parallel key and value arrays, or a ready map.
 * Sessions start with the game key held by SGSharedVars.
 */
package com.calvotor.sdk.agent.handler;

import android.content.Context;

import com.calvotor.sdk.util.SGSharedVars;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sessions, events and errors, handed to Flurry's agent; an event's parameters go as a map.
 */
public class SGMetricsHandler {
    private final SGSharedVars sharedVars;

    public SGMetricsHandler(Context context, SGMetricsData metricsData, SGSharedVars sharedVars) {
        this.sharedVars = sharedVars;
    }

    public void startSession(Context context) {
        FlurryAgent.onStartSession(context, sharedVars.getGameKey());
    }

    public void endSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public void logEvent(String event) {
        FlurryAgent.logEvent(event);
    }

    /**
     * The single value is sent under the fixed parameter name "value".
     */
    public void logEvent(String event, String value) {
        logEvent(event, new String[] {"value"}, new String[] {value});
    }

    public void logEvent(String event, String key, String[] values) {
        // The values become one parameter joined by commas: key "items" with values a and b sends
        // items=a,b.
        logEvent(event, new String[] {key}, new String[] {String.join(",", values)});
    }

    public void logEvent(String event, Map<String, String> paramAndValues) {
        FlurryAgent.logEvent(event, paramAndValues);
    }

    /** Pairs keys[i] with values[i]. */
    public void logEvent(String event, String[] keys, String[] values) {
        Map<String, String> params = new HashMap<String, String>();
        // The loop stops at the shorter array, so extra keys or values are dropped, and a repeated
        // key keeps its last value.
        for (int i = 0; i < keys.length && i < values.length; i++) {
            params.put(keys[i], values[i]);
        }
        FlurryAgent.logEvent(event, params);
    }

    public void logCaught(String errorId, Throwable t) {
        // String.valueOf turns a null message into the text "null" instead of passing null on.
        FlurryAgent.onError(errorId, String.valueOf(t.getMessage()), t);
    }

    public void logCaught(String errorId, String errorClass, String message) {
        FlurryAgent.onError(errorId, message, errorClass);
    }

    public void setmSessionContinueTime(long mSessionContinueTime) {
        FlurryAgent.setContinueSessionMillis(mSessionContinueTime);
    }
}
