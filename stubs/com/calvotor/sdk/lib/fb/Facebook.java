// Stand-in for Facebook's SDK, which signs in only against Facebook's servers: it signs a local
// user in when asked, keeps the session until logout, and answers the graph requests the SDK makes
// (the user, the friends its caller gave it, a picture's address at a size).
package com.calvotor.sdk.lib.fb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.UUID;

public class Facebook {
    private static String userId = UUID.randomUUID().toString();
    private static String userName = "Player";
    private static final JSONArray friends = new JSONArray();

    private final String appId;
    private volatile String accessToken;

    public interface DialogListener {
        void onComplete(Bundle values);
    }

    public Facebook(String appId) {
        this.appId = appId;
    }

    /** The local user that authorize signs in. */
    public static void setLocalUser(String id, String name) {
        userId = id;
        userName = name;
    }

    public static void addFriend(String id, String name) throws JSONException {
        friends.put(new JSONObject().put("id", id).put("name", name));
    }

    /**
     * Signs in at once with no dialog, ignoring the activity and permissions, and calls onComplete
     * before returning, whereas Facebook's SDK asks the user first.
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        accessToken = appId + ":" + UUID.randomUUID();
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Only drops the token here; Facebook's SDK also ends the session with Facebook.
     */
    public void logout(Context context) {
        accessToken = null;
    }

    /** Answers "me", "me/friends" and "<id>/picture" (width and height in the parameters). */
    public String request(String graphPath, Bundle parameters) throws IOException {
        // Answered from local data with no network call, whereas Facebook's SDK sends each path to
        // the Graph API.
        if (!isSessionValid()) {
            throw new IOException("No valid Facebook session");
        }
        try {
            if (graphPath.equals("me")) {
                return new JSONObject().put("id", userId).put("name", userName).toString();
            } else if (graphPath.equals("me/friends")) {
                return new JSONObject().put("data", friends).toString();
            } else if (graphPath.endsWith("/picture")) {
                String url = "https://graph.facebook.com/" + graphPath + "?width=" + parameters.getInt("width")
                        + "&height=" + parameters.getInt("height");
                return new JSONObject().put("data", new JSONObject().put("url", url)).toString();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        throw new IOException("Unknown graph path " + graphPath);
    }
}
