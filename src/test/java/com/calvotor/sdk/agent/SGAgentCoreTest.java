/*
 * Tests the static SGAgent calls against the local GameServer that SdkHost starts for each test.
 * They cover init's argument checks, analytics as logged under the Flurry tag, configuration
 * download and storage, clip rewards, and failures. Server answers arrive through a fresh
 * SdkHost.Answer per call, awaited by idling the looper. SdkHost clears SGAgent's metricsData
 * first, so each test begins uninitialised.
 */
package com.calvotor.sdk.agent;

import static com.calvotor.DragonCoins.DragonCoinsExample.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calvotor.sdk.server.GameServer;
import com.calvotor.sdk.util.SGSharedVars;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SGAgentCoreTest {
    @Test
    public void initChecksItsArgumentsAndLogsTheDeviceWithTheServer() throws Exception {
        Activity activity = SdkHost.launch(new JSONObject(), new JSONArray());
        // A null context throws NullPointerException. An application context instead of an
        // Activity, a blank key or an empty id each throw IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> SGAgent.init(null, "key", "id"));
        assertThrows(IllegalArgumentException.class, () -> SGAgent.init(activity.getApplicationContext(), "key", "id"));
        assertThrows(IllegalArgumentException.class, () -> SGAgent.init(activity, "  ", "id"));
        assertThrows(IllegalArgumentException.class, () -> SGAgent.init(activity, "key", ""));
        SGAgent.init(activity, "key-1", "game-1");
        SdkHost.Answer firstSeen = new SdkHost.Answer();
        SGAgent.getDeviceFirstSeenDate(firstSeen);
        // The first-seen date is expected to be today in the default time zone, formatted
        // yyyy-MM-dd, because the device was first logged by the init call just made.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), firstSeen.await().success.getString("firstSeen"));
    }

    @Test
    public void analyticsReachFlurryWithTheirParameters() throws Exception {
        Activity activity = SdkHost.init();
        SGAgent.startSession(activity);
        SGAgent.logEvent("open");
        SGAgent.logEvent("level", "3");
        SGAgent.logEvent("bought", "items", new String[] {"sword", "shield"});
        SGAgent.logEvent("score", Collections.singletonMap("points", "10"));
        SGAgent.logEventMap("trip", new String[] {"from", "to"}, new String[] {"a", "b"});
        SGAgent.logError(new IllegalStateException("broken"));
        SGAgent.logError("NetError", "timeout");
        SGAgent.setmSessionContinueTime(5000);
        SGAgent.endSession(activity);
        List<String> flurry = ShadowLog.getLogsForTag("Flurry").stream().map(l -> l.msg).collect(Collectors.toList());
        // The list must match exactly and in call order. A single value becomes {value=3}, an
        // array is joined with commas and no spaces, and logEventMap pairs keys with values by
        // index. logError logs the message followed by the class name or error id.
        assertEquals(List.of("session started key-1", "event open", "event level {value=3}",
                "event bought {items=sword,shield}", "event score {points=10}", "event trip {from=a, to=b}",
                "error uncatch broken java.lang.IllegalStateException", "error uncatch timeout NetError",
                "continue session millis 5000", "session ended"), flurry);

        SGAgent.setMarketPlace(7);
        SGAgent.logPlayerIdentity("player-42", "email");
        // The uuid is read from the preferences that init filled and is used as the server's key
        // for the player.
        String uuid = SGSharedVars.preferences(activity).getString("uuid", null);
        // The identity reaches the server asynchronously, so the test polls before asserting.
        idleUntil(() -> "player-42".equals(GameServer.uid(uuid, "email")));
        assertEquals("player-42", GameServer.uid(uuid, "email"));
    }

    @Test
    public void configurationIsDownloadedAndKeptUnlessTheStatusFails() throws Exception {
        Activity activity = SdkHost.launch(new JSONObject("{\"shop\": {\"sale\": \"on\"}}"), new JSONArray());
        SGAgent.init(activity, "key-1", "game-1");
        // Nothing is stored until a download succeeds.
        assertNull(SGAgent.getConfiguration());
        SdkHost.Answer answer = new SdkHost.Answer();
        SGAgent.downloadConfiguration(answer);
        assertEquals("on", answer.await().success.getJSONObject("shop").getString("sale"));
        assertEquals("on", SGAgent.getVal("shop", "sale"));
        // getVal gives null both for a missing key in a known section and for a missing section.
        assertNull(SGAgent.getVal("shop", "price"));
        assertNull(SGAgent.getVal("bank", "sale"));

        byte[] kept = SGAgent.getConfiguration();
        // A status of 500 leaves the stored bytes exactly as they were; the same body with 200
        // replaces them.
        SGAgent.putConfiguration("{\"shop\": {\"sale\": \"off\"}}".getBytes("UTF-8"), 500);
        assertArrayEquals(kept, SGAgent.getConfiguration());
        SGAgent.putConfiguration("{\"shop\": {\"sale\": \"off\"}}".getBytes("UTF-8"), 200);
        assertEquals("off", SGAgent.getVal("shop", "sale"));
    }

    @Test
    public void rewardsComeFromTheServersOffers() throws Exception {
        SdkHost.launch(new JSONObject(), new JSONArray("[{\"clip\": \"intro\", \"reward\": \"5 gems\"}]"));
        // UnityPlayer.currentActivity is the activity SdkHost.launch just started.
        SGAgent.init(com.unity3d.player.UnityPlayer.currentActivity, "key-1", "game-1");
        SdkHost.Answer answer = new SdkHost.Answer();
        SGAgent.getFlurryClipsRewards(answer);
        assertEquals("5 gems", answer.await().success.getJSONArray("offers").getJSONObject(0).getString("reward"));
    }

    @Test
    public void badValuesFailBeforeARequestAndFailuresReachTheListener() throws Exception {
        Activity activity = SdkHost.init();
        SdkHost.Answer untouched = new SdkHost.Answer();
        // Each bad value throws before any request is made, so untouched stays empty, as checked
        // below.
        assertThrows(IllegalArgumentException.class, () -> SGAgent.forgotPassword("not-an-email", untouched));
        assertThrows(IllegalArgumentException.class, () -> SGAgent.loginSegaIdWithEmail("a@b.org", " ", untouched));
        // The user carries no avatar name, and that alone makes registration throw.
        assertThrows(IllegalArgumentException.class, () -> SGAgent.registerSegaIdWithEmail(
                new JSONObject().put(SGAgent.KEY_EMAIL, "a@b.org").put(SGAgent.KEY_PASSWORD, "pw"), untouched));
        assertThrows(IllegalArgumentException.class, () -> SGAgent.updateProfile(" ", untouched));

        SdkHost.Answer unknown = new SdkHost.Answer();
        SGAgent.forgotPassword("nobody@example.org", unknown);
        assertEquals("UNKNOWN_EMAIL", unknown.await().failure);

        activity.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // Idling the main looper delivers the no-connectivity broadcast before the next request,
        // which then fails with NETWORK_UNAVAILABLE.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        SdkHost.Answer offline = new SdkHost.Answer();
        SGAgent.getDeviceFirstSeenDate(offline);
        assertEquals("NETWORK_UNAVAILABLE", offline.await().failure);
        assertNull(untouched.success);
        assertNull(untouched.failure);
        assertTrue(SGAgent.getApiLevel() >= 16);
    }
}
