/*
 * Each player action is either a Facebook step or a post to the game server through
 * SGServerRequest, with a listener that may be null. Facebook exists only when the manifest's
 * fbappId meta-data is present, so everything that signs in depends on it. Facebook login chains
 * authorization to an "fblogin" post carrying the user's id, name, token and friends. The opt-out
 * flag lives in the shared preferences, and the prompt's frequency is stored in SGSharedVars.
 * Listeners of the web-login kind are adapted to response listeners by asResponseListener.
 */
package com.calvotor.sdk.agent.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.calvotor.sdk.agent.handler.helper.SGLeaderboardHelper;
import com.calvotor.sdk.agent.handler.helper.SGServerRequest;
import com.calvotor.sdk.agent.listener.SGAuthenticationListener;
import com.calvotor.sdk.agent.listener.SGResponseListener;
import com.calvotor.sdk.agent.listener.SGWebLoginListener;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.util.SGSharedVars;

import org.json.JSONObject;

/**
 * The player's identity: Facebook (available when the manifest's fbappId meta-data is set), the
 * login screen with its opt-out and frequency, the anonymous device, logout, more games and the
 * player's uid, each reported to the game server.
 */
public class SGIdentityHandler {
    private final SGSharedVars sharedVars;
    private final Facebook facebook;

    public SGIdentityHandler(Context context, SGMetricsData metricsData, SGSharedVars sharedVars,
                             SGMetricsHandler metricsHandler) {
        this.sharedVars = sharedVars;
        String appId = SGSharedVars.metaData(context).getString("fbappId");
        // Without fbappId no Facebook object is made, and the availability and login checks below
        // return false.
        facebook = appId == null ? null : new Facebook(appId);
    }

    public boolean isFBSessionAvailable() {
        return facebook != null;
    }

    public boolean isLoggedinWithFB() {
        // Logged in only when Facebook is configured and its session is still valid.
        return facebook != null && facebook.isSessionValid();
    }

    public Facebook getFbInstance() {
        return facebook;
    }

    public void doSingleSignOnToFB(Activity activity, SGWebLoginListener listener, String[] permissions) {
        // Adapts the web-login listener; the response JSON is not passed on.
        signOn(activity, permissions, asResponseListener(listener));
    }

    public void doSingleSignOnToFB(Activity activity, SGAuthenticationListener listener, String[] permissions) {
        signOn(activity, permissions, listener);
    }

    /** Facebook signs the player in; the game server then logs this device in as that user, with the user's friends. */
    private void signOn(Activity activity, String[] permissions, final SGResponseListener listener) {
        // Facebook authorization comes first. Its callback posts "fblogin", whose body the
        // supplier builds by asking Facebook for "me". The post carries the user's id and name,
        // the access token from the authorization values, and the friend ids.
        facebook.authorize(activity, permissions, values -> SGServerRequest.post(sharedVars, "fblogin", () -> {
            JSONObject me = new JSONObject(facebook.request("me", new Bundle()));
            return new JSONObject().put("fbId", me.getString("id")).put("name", me.getString("name"))
                    .put("token", values.getString("access_token"))
                    .put("friends", SGLeaderboardHelper.friendIds(facebook));
        }, listener));
    }

    /** A dialog offering Facebook login; unless the user asked for it, it also offers to stop asking. */
    public void checkAndShowSegaIdScreen(final Activity activity, final boolean isUserAction, final String[] permissions) {
        // Runs on the UI thread, since the dialog has to be built there, so callers may use any
        // thread.
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Sign in")
                    .setMessage("Log in with Facebook to keep your progress and play with friends.")
                    .setPositiveButton("Log in with Facebook", (dialog, which) -> signOn(activity, permissions, null))
                    .setNegativeButton("Not now", null);
            // A prompt shown on its own has three buttons, one the user asked for has two. The
            // dialog does not read the opt-out flag itself, so callers decide whether to show it.
            if (!isUserAction) {
                builder.setNeutralButton("Don't ask again", (dialog, which) -> setOptOut());
            }
            builder.show();
        });
    }

    public void setOptOut() {
        // Kept as a boolean that defaults to false, written with commit so it is stored before
        // returning.
        sharedVars.getPreferences().edit().putBoolean("optOut", true).commit();
    }

    public void clearOptOut() {
        sharedVars.getPreferences().edit().putBoolean("optOut", false).commit();
    }

    public boolean isOptOut() {
        return sharedVars.getPreferences().getBoolean("optOut", false);
    }

    public void setFrequency(int times) {
        sharedVars.setPopupFrequency(times);
    }

    /** Logs this device with the game server; the listener, when given, hears the outcome. */
    public void handleAnonymousUser(SGWebLoginListener listener) {
        SGServerRequest.post(sharedVars, "anonymous", JSONObject::new, asResponseListener(listener));
    }

    /** Ends the Facebook session and the device's login with the game server. */
    public void logout(Context context) {
        if (facebook != null) {
            facebook.logout(context);
        }
        // Posts the logout even when Facebook is not configured, with no listener.
        SGServerRequest.post(sharedVars, "logout", JSONObject::new, (SGResponseListener) null);
    }

    /** Opens the game server's more-games page for this game in the browser. */
    public void showMoreGames(Activity activity) {
        // The path is appended to the server URL with no separator added, and the game id is
        // percent-encoded.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(sharedVars.getServerUrl() + "moregames?gameId=" + Uri.encode(sharedVars.getGameId()))));
    }

    public void logplayerUid(String uid, String keyValue) {
        // Posts the uid and its key value to the server with no listener.
        SGServerRequest.post(sharedVars, "uid", () -> new JSONObject().put("uid", uid).put("key", keyValue),
                (SGResponseListener) null);
    }

    private static SGResponseListener asResponseListener(final SGWebLoginListener listener) {
        // A null listener stays null, and on success the server's response JSON is dropped.
        return listener == null ? null : new SGResponseListener() {
            public void onSuccess(JSONObject response) {
                listener.onSuccess();
            }

            public void onFailure(String errorCode) {
                listener.onFailure(errorCode);
            }
        };
    }
}
