/*
 * Until this constructor has run once, SGSharedVars finds no uuid. Both values live in the sg_sdk
 * preferences file that SGSharedVars opens.
 */
package com.calvotor.sdk.agent.handler;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvotor.sdk.util.SGSharedVars;

import java.util.UUID;

/**
 * The device's uuid, made once per install and kept, and the publisher key; both go with every
 * request to the game server.
 */
public class SGMetricsData {
    private final SharedPreferences prefs;

    public SGMetricsData(Context context) {
        prefs = SGSharedVars.preferences(context);
        // Only a missing uuid is replaced, so the value stays the same across launches. commit
        // writes synchronously, so the uuid is stored before the constructor returns.
        if (prefs.getString("uuid", null) == null) {
            prefs.edit().putString("uuid", UUID.randomUUID().toString()).commit();
        }
    }

    public String getUuid() {
        return prefs.getString("uuid", null);
    }

    public void setPublisherKey(int publisherKey) {
        prefs.edit().putInt("publisherKey", publisherKey).commit();
    }
}
