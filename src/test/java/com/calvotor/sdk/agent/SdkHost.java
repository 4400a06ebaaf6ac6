/*
 * Resets the SDK for each test: launch starts the activity, starts GameServer at the metadata URL
 * with the given configuration and offers, and clears SGAgent's static metricsData. init also
 * calls SGAgent.init with the key and game id the tests expect. Answer stores the one reply to a
 * listener call.
 */
package com.calvotor.sdk.agent;

import android.app.Activity;
import android.content.Intent;

import com.calvotor.DragonCoins.DragonCoinsExample;
import com.calvotor.sdk.agent.listener.SGAuthenticationListener;
import com.calvotor.sdk.agent.listener.SGConfigurationListener;
import com.calvotor.sdk.agent.listener.SGFlurryClipsRewardsListener;
import com.calvotor.sdk.agent.listener.SGLeaderboardListener;
import com.calvotor.sdk.server.GameServer;
import com.calvotor.sdk.util.SGSharedVars;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;

/** Starts each SDK test as a new process would: the game server up, the activity launched, SGAgent not yet initialised. */
class SdkHost {
    static Activity launch(JSONObject configuration, JSONArray offers) throws Exception {
        Activity activity = DragonCoinsExample.launch(new Intent(Intent.ACTION_MAIN)).get();
        GameServer.start(SGSharedVars.metaData(activity).getString("sgServerUrl"), configuration, offers);
        // The field is private and static, so it is reached by reflection and set with a null
        // target. Renaming it makes every launch throw NoSuchFieldException.
        Field metricsData = SGAgent.class.getDeclaredField("metricsData");
        metricsData.setAccessible(true);
        metricsData.set(null, null);
        return activity;
    }

    static Activity init() throws Exception {
        Activity activity = launch(new JSONObject(), new JSONArray());
        SGAgent.init(activity, "key-1", "game-1");
        return activity;
    }

    /** Hears one answer from the game server. */
    static class Answer implements SGAuthenticationListener, SGConfigurationListener, SGFlurryClipsRewardsListener, SGLeaderboardListener {
        JSONObject success;
        String failure;

        public void onSuccess(JSONObject response) {
            success = response;
        }

        public void onFailure(String errorCode) {
            failure = errorCode;
        }

        /**
         * Returns at once if a reply is already stored, so a reused Answer would report the old
         * reply; the tests make a new one per call.
         */
        Answer await() throws InterruptedException {
            DragonCoinsExample.idleUntil(() -> success != null || failure != null);
            return this;
        }
    }
}
