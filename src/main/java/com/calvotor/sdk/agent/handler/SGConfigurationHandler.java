/*
 * download posts a "configuration" request to the game server. When the reply comes, it first
 * stores the body, then delivers it to the listener, so a getVal made from the callback already
 * sees the new configuration. The body is kept in preferences as base64 and only replaces the
 * stored copy on status 200. Reads decode and parse it again on every call.
 */
package com.calvotor.sdk.agent.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.calvotor.sdk.agent.handler.helper.SGServerRequest;
import com.calvotor.sdk.agent.listener.SGConfigurationListener;
import com.calvotor.sdk.util.SGSharedVars;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The game's configuration: downloaded from the game server and kept as bytes in the app's
 * preferences. It is a JSON object of buckets, each an object of keys and values.
 */
public class SGConfigurationHandler {
    private final SharedPreferences prefs;

    public SGConfigurationHandler(Context context) {
        prefs = SGSharedVars.preferences(context);
    }

    public void downloadConfiguration(final SGSharedVars sharedVars, final SGConfigurationListener listener) {
        // The JSONObject constructor reference supplies an empty object as the request content.
        SGServerRequest.post(sharedVars, "configuration", JSONObject::new, (status, body) -> {
            // Stored before delivery, so the listener can read the value at once.
            putConfiguration(body.getBytes(StandardCharsets.UTF_8), status, sharedVars);
            SGServerRequest.deliver(status, body, listener);
        });
    }

    /** Keeps bytes that came with status 200; otherwise the kept ones stay. */
    public void putConfiguration(byte[] configuration, int status, SGSharedVars sharedVars) {
        if (status == 200 && configuration != null) {
            // Preferences hold strings, so the bytes go in as base64. Encoding and decoding must
            // both use NO_WRAP, and commit writes them before the method returns.
            prefs.edit().putString("configuration", Base64.encodeToString(configuration, Base64.NO_WRAP)).commit();
        }
    }

    public byte[] getConfiguration() {
        String kept = prefs.getString("configuration", null);
        return kept == null ? null : Base64.decode(kept, Base64.NO_WRAP);
    }

    /** The key's value in the bucket, null when either is absent or nothing is kept. */
    public String getVal(SGSharedVars sharedVars, String bucket, String key) {
        byte[] configuration = getConfiguration();
        if (configuration == null) {
            return null;
        }
        try {
            // With {"economy": {"dailyCoins": "50"}} stored, bucket economy and key dailyCoins
            // give "50". A bucket that is not an object, or bytes that do not parse, give null.
            JSONObject values = new JSONObject(new String(configuration, StandardCharsets.UTF_8)).optJSONObject(bucket);
            return values == null || !values.has(key) ? null : values.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }
}
