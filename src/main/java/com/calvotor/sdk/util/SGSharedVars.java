/*
 * Game key and id are fixed at construction, and the manifest meta-data is read once at that
 * point. The uuid and publisher key are read from preferences on every call, so values
 * SGMetricsData stores later are seen by the next request. The popup counter also lives in
 * preferences, so it survives restarts, while the online flag lives only in memory.
 */
package com.calvotor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * What the SDK's parts share: the game's key and id, the game server's URL (the manifest's
 * sgServerUrl meta-data), the online state, and the login popup's frequency with its count, kept
 * in the app's preferences with the device uuid and publisher key.
 */
public class SGSharedVars {
    static final String PREFERENCES = "sg_sdk";

    private final String gameKey;
    private final String gameId;
    private final SharedPreferences prefs;
    private final Bundle metaData;
    /**
     * The flag starts true, so requests are sent until a connectivity broadcast says otherwise.
     */
    private volatile boolean online = true;

    public SGSharedVars(Context context, String gameKey, String gameId) {
        this.gameKey = gameKey;
        this.gameId = gameId;
        this.prefs = preferences(context);
        this.metaData = metaData(context);
    }

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The app's manifest meta-data, empty when there is none. */
    public static Bundle metaData(Context context) {
        try {
            Bundle b = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // An app without meta-data yields an empty Bundle, so getServerUrl returns null
            // instead of throwing.
            return b == null ? new Bundle() : b;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getGameId() {
        return gameId;
    }

    public String getServerUrl() {
        return metaData.getString("sgServerUrl");
    }

    public String getDeviceUuid() {
        return prefs.getString("uuid", null);
    }

    public int getPublisherKey() {
        // Returns 0 until setPublisherKey has stored a key.
        return prefs.getInt("publisherKey", 0);
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPopupFrequency(int times) {
        // Changing the frequency restarts the count from zero.
        prefs.edit().putInt("popupFrequency", times).putInt("popupCount", 0).commit();
    }

    /** Counts one more chance to show the popup; true on every frequency-th one. */
    public boolean isFrequencyMatched() {
        // With frequency 3, successive calls give false, false, true, and the count resets to 0
        // after the true. If the frequency was never set it is 1, so every call gives true.
        int count = prefs.getInt("popupCount", 0) + 1;
        boolean matched = count >= prefs.getInt("popupFrequency", 1);
        prefs.edit().putInt("popupCount", matched ? 0 : count).commit();
        return matched;
    }
}
