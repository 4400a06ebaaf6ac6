/*
 * Score and board requests are plain posts whose null maps become empty objects. The friends'
 * score call is different: its ids go out with the request, and its picture addresses are merged
 * into the server's scores before the listener hears them. A single picture lookup goes through
 * SGServerRequest.ask and makes no server call.
 */
package com.calvotor.sdk.agent.handler.helper;

import android.app.Activity;
import android.os.Bundle;

import com.calvotor.sdk.agent.leaderboard.SGLBCriteria;
import com.calvotor.sdk.agent.listener.SGLeaderboardListener;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.util.SGSharedVars;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Scores and leaderboards on the game server, with the player's Facebook friends and pictures.
 */
public final class SGLeaderboardHelper {
    public static void recordScore(SGSharedVars sharedVars, String event, long score, boolean ascending,
                                   Map<String, String> metadata, SGLeaderboardListener listener) {
        // A null metadata map is sent as an empty object, so the field is always present.
        SGServerRequest.post(sharedVars, "recordScore", () -> new JSONObject().put("event", event).put("score", score)
                .put("ascending", ascending).put("metadata", metadata == null ? new JSONObject() : new JSONObject(metadata)), listener);
    }

    public static void getLeaderboards(SGSharedVars sharedVars, String event, SGLBCriteria[] criteria,
                                       boolean fbFriendLeaderboard, SGLeaderboardListener listener) {
        SGServerRequest.post(sharedVars, "leaderboards", () -> {
            // Only the names are sent, in the criteria's order; an empty criteria array sends an
            // empty list.
            JSONArray names = new JSONArray();
            for (SGLBCriteria criterion : criteria) {
                names.put(criterion.getLeaderboardName());
            }
            return new JSONObject().put("event", event).put("boards", names).put("friendsOnly", fbFriendLeaderboard);
        }, listener);
    }

    /** The friends' scores, each with its picture's address at the size asked. */
    public static void getFriendsScore(Activity context, Facebook facebook, SGSharedVars sharedVars, String event,
                                       boolean ascending, int thumbnailWidth, int thumbnailHeight,
                                       Map<String, String> includeflurrykeys, Map<String, String> excludeflurrykeys,
                                       SGLeaderboardListener listener) {
        // Facebook is asked on the worker thread, with the request; the answer only joins the pictures in.
        final JSONObject pictures = new JSONObject();
        // When offline, the fields are never built, so Facebook is not asked, pictures stays
        // empty, and the status-0 error passes straight to the listener.
        SGServerRequest.post(sharedVars, "friendsScore", () -> {
            JSONArray friends = friendIds(facebook);
            for (int i = 0; i < friends.length(); i++) {
                // Each friend costs one more Facebook request, and any one failure turns the whole
                // call into a network error.
                pictures.put(friends.getString(i), pictureUrl(facebook, friends.getString(i), thumbnailWidth, thumbnailHeight));
            }
            return new JSONObject().put("event", event).put("ascending", ascending).put("friends", friends)
                    .put("include", includeflurrykeys == null ? new JSONObject() : new JSONObject(includeflurrykeys))
                    .put("exclude", excludeflurrykeys == null ? new JSONObject() : new JSONObject(excludeflurrykeys));
        }, (status, body) -> {
            // Only a 200 answer is rewritten; any other status and body pass through unchanged.
            if (status == 200) {
                try {
                    JSONArray scores = new JSONObject(body).getJSONArray("scores");
                    for (int i = 0; i < scores.length(); i++) {
                        JSONObject entry = scores.getJSONObject(i);
                        // A score whose fbId has no picture gets null, which org.json's put treats
                        // as removing the "picture" key.
                        entry.put("picture", pictures.optString(entry.getString("fbId"), null));
                    }
                    // The rewritten body keeps only the scores array and drops any other field of
                    // the answer.
                    body = new JSONObject().put("scores", scores).toString();
                } catch (JSONException e) {
                    // A 200 body without a scores array, or an entry without fbId, becomes a
                    // failure with NETWORK_ERROR.
                    status = 0;
                    body = SGServerRequest.error(SGServerRequest.ERROR_NETWORK);
                }
            }
            SGServerRequest.deliver(status, body, listener);
        });
    }

    public static void getFacebookPicture(Activity context, String fbId, Facebook facebook, SGSharedVars sharedVars,
                                          int thumbnailWidth, int thumbnailHeight, SGLeaderboardListener listener) {
        // Success always reports status 200, and the listener gets an object with the fbId and its
        // url.
        SGServerRequest.ask(() -> new JSONObject().put("fbId", fbId)
                .put("url", pictureUrl(facebook, fbId, thumbnailWidth, thumbnailHeight)), listener);
    }

    /** The ids of the player's Facebook friends. */
    public static JSONArray friendIds(Facebook facebook) throws IOException, JSONException {
        // Takes the id of each entry in the answer's data array; an entry without an id throws
        // JSONException.
        JSONArray friends = new JSONObject(facebook.request("me/friends", new Bundle())).getJSONArray("data");
        JSONArray ids = new JSONArray();
        for (int i = 0; i < friends.length(); i++) {
            ids.put(friends.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    private static String pictureUrl(Facebook facebook, String fbId, int width, int height) throws IOException, JSONException {
        Bundle size = new Bundle();
        size.putInt("width", width);
        size.putInt("height", height);
        // Facebook answers with a JSON description of the picture, and only data.url is kept.
        return new JSONObject(facebook.request(fbId + "/picture", size)).getJSONObject("data").getString("url");
    }
}
