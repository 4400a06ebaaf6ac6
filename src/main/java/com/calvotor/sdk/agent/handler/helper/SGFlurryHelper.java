/*
 * Posts the device's uuid to the server's rewards action. SGServerRequest adds the common fields
 * and hands the answer to the listener on the main thread.
 */
package com.calvotor.sdk.agent.handler.helper;

import com.calvotor.sdk.agent.listener.SGFlurryClipsRewardsListener;
import com.calvotor.sdk.util.SGSharedVars;

import org.json.JSONObject;

/**
 * Reward offers for video clips, as the game server holds them for the game.
 */
public final class SGFlurryHelper {
    public static void fetchRewards(String uuid, SGFlurryClipsRewardsListener listener, SGSharedVars sharedVars) {
        SGServerRequest.post(sharedVars, "rewards", () -> new JSONObject().put("uuid", uuid), listener);
    }
}
