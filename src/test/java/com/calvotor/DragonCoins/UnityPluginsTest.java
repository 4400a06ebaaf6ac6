/*
 * Exercises the Unity plugins against a launched activity under Robolectric: environment values,
 * device checks, the quit dialog, the review link, the text field theme and the downloader's
 * dialog. Where a plugin posts work to the main looper, idle runs it before the result is read,
 * and unityMessages gives the messages sent back to Unity.
 */
package com.calvotor.DragonCoins;

import static com.calvotor.DragonCoins.DragonCoinsExample.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.calvotor.DragonCoins.detectcracking.DetectCracking;
import com.calvotor.DragonCoins.env.EnvManager;
import com.calvotor.DragonCoins.escape.OpenEscapeDialog;
import com.calvotor.DragonCoins.keyboard.ChangeTextFieldColor;
import com.calvotor.DragonCoins.review.OpenReview;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Runs everything queued on the main looper, such as a dialog shown by a posted runnable.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void environment() throws Exception {
        DragonCoinsUnityActivity activity = DragonCoinsExample.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("gamelink://invite?code=7"))).get();
        EnvManager env = EnvManager.getInstance();
        // A VIEW launch keeps its data string as the URL scheme.
        assertEquals("gamelink://invite?code=7", env.getUrlSchemeStr());
        EnvManager fresh = new EnvManager();
        fresh.onCreate(DragonCoinsExample.launch(new Intent(Intent.ACTION_MAIN)).get());
        // A manager created for a MAIN launch, which has no data, gives an empty string rather
        // than null.
        assertEquals("", fresh.getUrlSchemeStr());

        // Asked on the test's own thread, the advertising id is null; a value comes only from
        // another thread.
        assertNull(env.getAdvertisingId());
        String id = CompletableFuture.supplyAsync(env::getAdvertisingId).get();
        assertNotNull(id);
        // A second lookup gives the same id.
        assertEquals(id, CompletableFuture.supplyAsync(env::getAdvertisingId).get());
        AdvertisingIdClient.limitAdTracking = true;
        // With ad tracking limited the id is null; the flag is reset afterwards so later tests see
        // it off.
        assertNull(CompletableFuture.supplyAsync(env::getAdvertisingId).get());
        AdvertisingIdClient.limitAdTracking = false;

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "vendor-9");
        // The vendor id is the secure ANDROID_ID setting.
        assertEquals("vendor-9", env.getVendorId());
    }

    @Test
    public void deviceChecks() {
        DragonCoinsExample.launch(new Intent(Intent.ACTION_MAIN));
        DetectCracking checks = new DetectCracking();
        assertFalse(checks.isRootProcess());
        // A uid of 0 makes the process count as root.
        ShadowProcess.setUid(0);
        assertTrue(checks.isRootProcess());

        assertFalse(checks.hasCrackingApplications());
        PackageInfo su = new PackageInfo();
        su.packageName = "eu.chainfire.supersu";
        // Installing this one package is enough for the cracking-application check to fire.
        shadowOf(app.getPackageManager()).installPackage(su);
        assertTrue(checks.hasCrackingApplications());

        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // One signature passes the binary check; adding a second one makes it report a changed
        // binary.
        own.signatures = new Signature[] {new Signature("a0578c7d30d20e")};
        assertFalse(checks.isChangedApplicationBinary());
        own.signatures = new Signature[] {new Signature("a0578c7d30d20e"), new Signature("beef")};
        assertTrue(checks.isChangedApplicationBinary());
    }

    @Test
    public void quitDialogAnswersResidentModule() {
        DragonCoinsExample.launch(new Intent(Intent.ACTION_MAIN));
        new OpenEscapeDialog().openEscapeDialog("Quit", "Leave?", "Yes", "No");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog cannot be dismissed by back or an outside touch, so only its buttons close
        // it.
        assertFalse(shadowOf(dialog).isCancelable());
        // The positive button sends the quit message to ResidentModule.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(unityMessages().contains("ResidentModule.ApplicationQuit()"));

        new OpenEscapeDialog().openEscapeDialog("Quit", "Leave?", "Yes", "No");
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(unityMessages().contains("ResidentModule.OnCloseEscapeDialog()"));
    }

    @Test
    public void reviewCopiesTheCommentAndOpensThePage() {
        DragonCoinsExample.launch(new Intent(Intent.ACTION_MAIN));
        new OpenReview().review("https://example.org/review", "Great game");
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The comment is copied to the clipboard as the first item of the primary clip.
        assertEquals("Great game", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/review", opened.getDataString());
        // The page opens as a VIEW of the given address in a new task.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void textFieldColourSetsTheLightTheme() {
        DragonCoinsUnityActivity activity = DragonCoinsExample.launch(new Intent(Intent.ACTION_MAIN)).get();
        new ChangeTextFieldColor().changeTextFieldColor();
        // The activity's theme becomes the platform Theme_Light.
        assertEquals(android.R.style.Theme_Light, (int) shadowOf(activity).callGetThemeResId());
    }

    @Test
    public void testDownloaderDialogFinishesOnOk() {
        Intent start = new Intent(app, TestDownloaderActivity.class)
                .putExtra("unityplayer.Activity", DragonCoinsUnityActivity.class.getName());
        TestDownloaderActivity activity = Robolectric.buildActivity(TestDownloaderActivity.class, start).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // OK closes the dialog and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
