/*
 * Tests SGAgent's player identity: the Facebook login through a Unity callback, the login screen's
 * opt-out and frequency rules, email registration, login and profile updates, and leaderboards,
 * friends' scores and pictures. loginAs switches the current player, and every score is recorded
 * under that player. Random emails and event names keep each test's server records separate from
 * earlier runs. Answers come back through a new SdkHost.Answer per call.
 */
package com.calvotor.sdk.agent;

import static com.calvotor.DragonCoins.DragonCoinsExample.idleUntil;
import static com.calvotor.DragonCoins.DragonCoinsExample.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.AndroidException;

import com.calvotor.sdk.agent.leaderboard.SGLBCriteria;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.util.SGSharedVars;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SGAgentIdentityTest {
    /**
     * Makes the given Facebook user the local one, logs in through the FB call and waits. Scores
     * recorded afterwards belong to this player.
     */
    private static void loginAs(Activity activity, String fbId, String name) throws Exception {
        Facebook.setLocalUser(fbId, name);
        SdkHost.Answer answer = new SdkHost.Answer();
        SGAgent.loginSegaIdWithFB(activity, answer);
        assertEquals(fbId, answer.await().success.getString("fbId"));
    }

    private static JSONArray scores(SdkHost.Answer answer) throws Exception {
        return answer.await().success.getJSONArray("leaderboards").getJSONObject(0).getJSONArray("scores");
    }

    @Test
    public void facebookLoginThroughTheUnityForm() throws Exception {
        Activity activity = SdkHost.init();
        assertTrue(SGAgent.isFBOperationSupported());
        assertFalse(SGAgent.isPlayerLoggedIn());
        // The last three arguments name the Unity object and methods. Success is sent as
        // "Social.OnLogin(FB Login success)", that is object.method(text).
        SGAgent.loginWithFB(activity, "Social", "OnLogin", "OnLoginFailed");
        idleUntil(() -> unityMessages().contains("Social.OnLogin(FB Login success)"));
        assertTrue(unityMessages().contains("Social.OnLogin(FB Login success)"));
        assertTrue(SGAgent.isPlayerLoggedIn());
        // getFacebookInstance hands back the same object on every call.
        assertSame(SGAgent.getFacebookInstance(), SGAgent.getFacebookInstance());
        SGAgent.logout(activity);
        assertFalse(SGAgent.isPlayerLoggedIn());
    }

    @Test
    public void loginScreenFollowsOptOutAndFrequency() throws Exception {
        Activity activity = SdkHost.init();
        SGAgent.setPlayerOptOut();
        // With the player opted out, a call that is not forced shows no dialog, while the forced
        // call at 316 does. The dialog is posted to the main looper, hence the idle.
        SGAgent.checkAndShowSegaIdScreen(activity, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        SGAgent.checkAndShowSegaIdScreen(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // Clears the recorded dialog so the null check at 325 cannot see the one shown before.
        ShadowAlertDialog.reset();

        SGAgent.clearPlayerOptOut();
        // With frequency 2, the first check after clearing the opt-out shows nothing and the
        // second shows the dialog.
        SGAgent.setSegaIdPopUpFrequency(2);
        SGAgent.checkAndShowSegaIdScreen(activity, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        SGAgent.checkAndShowSegaIdScreen(activity, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral button sets the opt-out, as isPlayerOptOut then shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SGAgent.isPlayerOptOut());
    }

    @Test
    public void registerLogInAndUpdateTheProfile() throws Exception {
        SdkHost.init();
        // A random address makes this the first registration for it, whatever the server already
        // stores.
        String email = UUID.randomUUID() + "@example.org";
        JSONObject user = new JSONObject().put(SGAgent.KEY_EMAIL, email).put(SGAgent.KEY_PASSWORD, "secret")
                .put(SGAgent.KEY_AVATARNAME, "Rider");
        SdkHost.Answer registered = new SdkHost.Answer();
        SGAgent.registerSegaIdWithEmail(user, registered);
        // The reply returns the avatar name under "an".
        assertEquals("Rider", registered.await().success.getString("an"));
        SdkHost.Answer again = new SdkHost.Answer();
        SGAgent.registerSegaIdWithEmail(user, again);
        assertEquals("EMAIL_TAKEN", again.await().failure);

        SdkHost.Answer wrong = new SdkHost.Answer();
        SGAgent.loginSegaIdWithEmail(email, "guess", wrong);
        assertEquals("WRONG_PASSWORD", wrong.await().failure);
        SdkHost.Answer notYet = new SdkHost.Answer();
        // After registration and a wrong-password login, the player counts as not logged in, so
        // profile updates fail until the correct login below.
        SGAgent.updateProfile("Knight", notYet);
        assertEquals("NOT_LOGGED_IN", notYet.await().failure);
        SdkHost.Answer login = new SdkHost.Answer();
        SGAgent.loginSegaIdWithEmail(email, "secret", login);
        assertEquals(email, login.await().success.getString("email"));
        SdkHost.Answer profile = new SdkHost.Answer();
        SGAgent.updateProfile("Knight", profile);
        assertEquals("Knight", profile.await().success.getString("an"));

        SdkHost.Answer forgot = new SdkHost.Answer();
        SGAgent.forgotPassword(email, forgot);
        assertTrue(forgot.await().success.getBoolean("sent"));
        SdkHost.Answer resent = new SdkHost.Answer();
        SGAgent.resendVerificationEmail(email, resent);
        assertTrue(resent.await().success.getBoolean("sent"));
    }

    @Test
    public void scoresAreRankedOnTheNamedBoards() throws Exception {
        Activity activity = SdkHost.init();
        String event = "race-" + UUID.randomUUID();
        loginAs(activity, "ann", "Ann");
        SGAgent.recordScore(event, 50, true, null, new SdkHost.Answer());
        SdkHost.Answer ann = new SdkHost.Answer();
        // With the third argument true, the smaller score is kept: Ann records 50 then 40, and her
        // best is 40. Bob records 45 then 90, and his best stays 45.
        SGAgent.recordScore(event, 40, true, null, ann);
        assertEquals(40, ann.await().success.getLong("best"));
        loginAs(activity, "bob", "Bob");
        SdkHost.Answer bob = new SdkHost.Answer();
        SGAgent.recordScore(event, 45, true, null, bob);
        // Waiting here makes sure 45 is stored before 90 is sent.
        bob.await();
        SdkHost.Answer higher = new SdkHost.Answer();
        SGAgent.recordScore(event, 90, true, null, higher);
        assertEquals(45, higher.await().success.getLong("best"));

        SdkHost.Answer all = new SdkHost.Answer();
        SGAgent.getLeaderboards(event, new SGLBCriteria[] {new SGLBCriteria("weekly")}, false, all);
        JSONArray ranked = scores(all);
        assertEquals("weekly", all.success.getJSONArray("leaderboards").getJSONObject(0).getString("name"));
        // Ann's 40 ranks above Bob's 45, so lower comes first on this board.
        assertEquals("ann", ranked.getJSONObject(0).getString("fbId"));
        assertEquals("bob", ranked.getJSONObject(1).getString("fbId"));
        SdkHost.Answer friends = new SdkHost.Answer();
        SGAgent.getLeaderboards(event, new SGLBCriteria[] {new SGLBCriteria("weekly")}, true, friends);
        // With the friends flag set, only one of the two entries is returned.
        assertEquals(1, scores(friends).length());
    }

    @Test
    public void friendsScoresPicturesAndMoreGames() throws Exception {
        Activity activity = SdkHost.init();
        String event = "hunt-" + UUID.randomUUID();
        for (String[] player : new String[][] {{"cid", "Cid", "gold"}, {"dee", "Dee", "silver"}, {"eve", "Eve", "gold"}}) {
            loginAs(activity, player[0], player[1]);
            SdkHost.Answer recorded = new SdkHost.Answer();
            // Each score is id length times 10 plus league length: cid gold 34, dee silver 36, eve
            // gold 34.
            SGAgent.recordScore(event, player[0].length() * 10 + player[2].length(), false,
                    Collections.singletonMap("league", player[2]), recorded);
            recorded.await();
        }
        Facebook.addFriend("cid", "Cid");
        Facebook.addFriend("dee", "Dee");
        Map<String, String> exclude = Collections.singletonMap("league", "silver");
        SdkHost.Answer answer = new SdkHost.Answer();
        // Eve logged in last and is not a friend. Dee is a friend but is excluded by league
        // "silver", so only Cid remains, and his picture link carries the 50 by 60 size.
        SGAgent.getFriendsScore(activity, event, false, 50, 60, null, exclude, answer);
        JSONArray friends = answer.await().success.getJSONArray("scores");
        assertEquals(1, friends.length());
        assertEquals("https://graph.facebook.com/cid/picture?width=50&height=60", friends.getJSONObject(0).getString("picture"));

        SdkHost.Answer picture = new SdkHost.Answer();
        SGAgent.getFacebookPicture(activity, "dee", 32, 32, picture);
        assertEquals("https://graph.facebook.com/dee/picture?width=32&height=32", picture.await().success.getString("url"));

        SGAgent.showMoreGames(activity);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The link is built from the sgServerUrl metadata and the game id given to init in
        // SdkHost.
        assertEquals(SGSharedVars.metaData(activity).getString("sgServerUrl") + "moregames?gameId=game-1", opened.getDataString());
    }

    @Test
    public void leaderboardCallsRefuseBadArguments() throws Exception {
        Activity activity = SdkHost.init();
        // recordScore throws before any login. The later calls throw for a negative score, an
        // empty criteria array and a blank board name.
        assertThrows(AndroidException.class, () -> SGAgent.recordScore("race", 10, true, null, null));
        loginAs(activity, "fay", "Fay");
        assertThrows(AndroidException.class, () -> SGAgent.recordScore("race", -1, true, null, null));
        assertThrows(AndroidException.class, () -> SGAgent.getLeaderboards("race", new SGLBCriteria[0], false, null));
        assertThrows(AndroidException.class, () -> SGAgent.getLeaderboards("race",
                new SGLBCriteria[] {new SGLBCriteria(" ")}, false, null));
    }
}
