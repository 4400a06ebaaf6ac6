/*
 * Drives the app's plug-ins through one session inside Robolectric, in the order the game's
 * scripts call them: billing setup, a product query and a purchase, then the game server's
 * configuration and Facebook login, the escape dialog and a local notification. The static helpers
 * first put in place what a device would supply: a store billing service that bindService can
 * reach, and an activity launched with a deep link. Other threads hand their work back to the main
 * looper, so each wait idles that looper with idleUntil. What Unity received is collected at the
 * end from the log tag "Unity" and printed.
 */
package com.calvotor.DragonCoins;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;
import com.calvotor.DragonCoins.billing.BillingManager;
import com.calvotor.DragonCoins.env.EnvManager;
import com.calvotor.DragonCoins.escape.OpenEscapeDialog;
import com.calvotor.DragonCoins.gcm.GCMManager;
import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.agent.listener.SGConfigurationListener;
import com.calvotor.sdk.server.GameServer;
import com.calvotor.sdk.util.SGSharedVars;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start: does the host's part (the store's billing service and the game server that a device
 * would provide, the launch that Unity would make), then calls the plug-ins as the game's Unity
 * scripts do and prints what Unity receives. Run with -Dtest=DragonCoinsExample.
 */
@RunWith(RobolectricTestRunner.class)
public class DragonCoinsExample {

    /** Makes the store's billing service reachable, as a device with the store app has it. */
    public static void startStore(Application app) {
        // The action and package match the intent that IabHelper.startSetup builds, so its
        // queryIntentServices check finds this service and its bindService connects to it.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = StoreBillingService.class.getName();
        // Without this resolve entry, the package manager returns an empty list and IabHelper
        // reports billing as unavailable without binding.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        ComponentName name = new ComponentName("com.android.vending", info.serviceInfo.name);
        // Every bindService with this intent gets the binder that the created service's onBind
        // returned, so the helper talks to that one service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name,
                Robolectric.buildService(StoreBillingService.class).create().get().onBind(bind));
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back to it. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before each round and stops as soon as it holds; after 500 rounds
        // of 10 ms sleep plus an idle (at least about 5 seconds) it returns without error, so a
        // caller that needs the condition must check it again afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so the launch intent's deep
     * link is already handled when this returns.
     */
    public static ActivityController<DragonCoinsUnityActivity> launch(Intent intent) {
        return Robolectric.buildActivity(DragonCoinsUnityActivity.class, intent).setup();
    }

    /** Hands a screen's result back to the activity, as the system does. */
    public static void handResult(DragonCoinsUnityActivity activity, int requestCode, int resultCode, Intent data) {
        activity.onActivityResult(requestCode, resultCode, data);
    }

    /** What Unity has received so far, as "object.method(message)". */
    public static List<String> unityMessages() {
        // Builds a new list on each call, so a condition passed to idleUntil sees messages logged
        // since the last round.
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void printUnity(String call) {
        System.out.println("Unity <- " + call);
    }

    @Test
    public void run() throws Exception {
        // startStore must run before launch, because setup binds to the service while the activity
        // is created.
        Application app = RuntimeEnvironment.getApplication();
        startStore(app);
        // The product goes into the store's catalogue before any query, so a details query for
        // gems_100 can return its title and price.
        StoreBillingService.addToCatalogue("gems_100", "100 Gems (Game)", "$0.99", "A pouch of gems");

        DragonCoinsUnityActivity activity = launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("gamelink://invite?code=42"))).get();
        printUnity("getUrlSchemeStr() = " + EnvManager.getInstance().getUrlSchemeStr());

        BillingManager billing = BillingManager.getInstance();
        // Setup ends in a service-connection callback on the main looper, so payments only become
        // possible after the looper has been idled.
        idleUntil(billing::canMakePayments);
        // Clearing first leaves gems_100 as the only product in the query that follows.
        billing.clearProducts();
        billing.addProduct("gems_100");
        billing.requestProductInfo();
        printUnity("getTitle(gems_100) = " + billing.getTitle("gems_100") + ", getPrice = " + billing.getPrice("gems_100"));
        billing.startPurchase("gems_100");
        // The store's purchase screen takes no payment: its result goes back to the activity.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        // Setting up the purchase screen's activity makes it set its result code and data, which
        // are then read from its shadow.
        StoreBillingService.PurchaseScreen shown = Robolectric.buildActivity(StoreBillingService.PurchaseScreen.class).setup().get();
        // The request code is the one the activity passed when it started the purchase screen, so
        // the result matches that pending request.
        handResult(activity, requestCode, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());

        // The game server that the manifest's sgServerUrl names, with the game's configuration.
        GameServer.start(SGSharedVars.metaData(app).getString("sgServerUrl"),
                new JSONObject("{\"economy\": {\"dailyCoins\": \"50\"}}"), new JSONArray());
        // Initialised after the server has started, with the activity Unity holds as current.
        SGAgent.init(UnityPlayer.currentActivity, "example-game-key", "example-game-id");
        SGAgent.logEvent("level_start", "1");
        // A one-element array lets the anonymous listener set a flag that the lambda below can
        // read, since captured locals must stay effectively final.
        final boolean[] downloaded = {false};
        SGAgent.downloadConfiguration(new SGConfigurationListener() {
            public void onSuccess(JSONObject response) {
                // Success and failure both end the wait, so the value read afterwards may be
                // absent if the download failed.
                downloaded[0] = true;
            }

            public void onFailure(String errorCode) {
                downloaded[0] = true;
            }
        });
        // The listener is called back through the main looper, so the wait idles it until either
        // branch has run.
        idleUntil(() -> downloaded[0]);
        printUnity("getVal(economy, dailyCoins) = " + SGAgent.getVal("economy", "dailyCoins"));
        SGAgent.loginWithFB(activity, "SocialModule", "OnFacebookLogin", "OnFacebookLoginFailed");
        // Waits for the exact message Unity gets on success, in the "object.method(message)" form.
        idleUntil(() -> unityMessages().contains("SocialModule.OnFacebookLogin(FB Login success)"));

        new OpenEscapeDialog().openEscapeDialog("Quit", "Leave the game?", "Yes", "No");
        // Runs whatever the call queued on the main looper, so the latest alert dialog is there to
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the click queued before the notification is scheduled.
        shadowOf(Looper.getMainLooper()).idle();
        GCMManager.getInstance().scheduleLocalNotification("DAILY_BONUS", "Your bonus is ready", "3600");

        // Prints every Unity message in the order it was logged, including the login and dialog
        // callbacks.
        for (String message : unityMessages()) {
            printUnity(message);
        }
        // Reads the trigger time of the next alarm the AlarmManager shadow holds, which the
        // notification call scheduled.
        printUnity("alarm set for " + new java.util.Date(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime));
    }
}
