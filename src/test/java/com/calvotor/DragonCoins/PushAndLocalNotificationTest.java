/*
 * Drives push and local-notification code through Robolectric. Push intents go through the
 * broadcast receiver to GCMIntentService, alarms are read back from the shadow AlarmManager, and
 * notices are read from the shadow NotificationManager. Notices are expected only while the
 * activity is paused or no controller exists.
 */
package com.calvotor.DragonCoins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calvotor.DragonCoins.en.GCMIntentService;
import com.calvotor.DragonCoins.en.R;
import com.calvotor.DragonCoins.gcm.CommonUtilities;
import com.calvotor.DragonCoins.gcm.GCMManager;
import com.calvotor.DragonCoins.localNotification.LocalNotificationReceiver;
import com.calvotor.DragonCoins.localNotification.LocalNotificationsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushAndLocalNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GCMManager gcm = GCMManager.getInstance();

    /** Plays Google's push service: its intent goes through the manifest's GCM receiver to the app's service. */
    private void push(Intent intent) {
        // Clearing first makes getNextStartedService return the service this broadcast started,
        // not one queued earlier.
        shadowOf(app).clearStartedServices();
        // The app's package is added as the category, so the broadcast is addressed to this app
        // the way push service broadcasts are.
        app.sendBroadcast(intent.addCategory(app.getPackageName()));
        // Idling the main looper delivers the broadcast, so the receiver has started the service
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent toService = shadowOf(app).getNextStartedService();
        // The service is built and its handler called directly on this thread, so its work is done
        // when push returns.
        Robolectric.buildService(GCMIntentService.class, toService).create().get().onHandleIntent(toService);
    }

    @Test
    public void registrationReachesTheManagerAndIsKept() {
        DragonCoinsExample.launch(new Intent(Intent.ACTION_MAIN));
        // The first launch starts a registration service for the app's sender id.
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals(CommonUtilities.SENDER_ID, register.getStringExtra("sender"));
        push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        assertEquals("reg-1", gcm.getGcmRegistrationId());

        DragonCoinsExample.launch(new Intent(Intent.ACTION_MAIN));
        // A second launch, with an id already stored, starts no registration.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("reg-1", gcm.getGcmRegistrationId());
    }

    @Test
    public void incomingPushKeepsDcExtrasAndNotifiesOnlyWhilePaused() {
        ActivityController<DragonCoinsUnityActivity> controller = DragonCoinsExample.launch(new Intent(Intent.ACTION_MAIN));
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("dc-gift", "gold").putExtra("other", "x").putExtra("message", "A gift");
        push(message);
        // The dc-gift extra is kept as pending data, while the other extra is not.
        assertEquals("gold", gcm.getPendingNotification("dc-gift"));
        assertNull(gcm.getPendingNotification("other"));
        // While the activity is resumed, the push posts no notice.
        assertEquals(0, shadowOf(notices).size());

        controller.pause();
        push(message);
        // After pause, the same push posts a notice under id 0 with the app icon.
        assertEquals(R.drawable.app_icon, shadowOf(notices).getNotification(0).icon);
        gcm.clearPendingNotifications();
        assertNull(gcm.getPendingNotification("dc-gift"));
    }

    @Test
    public void alarmAndPushInANewProcessShowTheirNotices() throws Exception {
        // Resetting the controller's private singleton to null acts like a fresh process in which
        // no activity has created it.
        java.lang.reflect.Field instance = LocalNotificationsController.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new LocalNotificationReceiver().onReceive(app, new Intent(app, LocalNotificationReceiver.class)
                .putExtra("title", "Dragon Coins").putExtra("message", "Bonus ready").putExtra("tag", 1));
        push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "A gift"));
        // With no controller, both the alarm and the push post a notice, making two.
        assertEquals(2, shadowOf(notices).size());
    }

    @Test
    public void localNotificationFiresWhilePausedAndCancels() {
        ActivityController<DragonCoinsUnityActivity> controller = DragonCoinsExample.launch(new Intent(Intent.ACTION_MAIN));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long before = System.currentTimeMillis();
        gcm.scheduleLocalNotification("DAILY_BONUS", "Bonus ready", "3600");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The delay is in seconds: "3600" gives a trigger 3,600,000 ms after before, with 5
        // seconds of slack.
        assertTrue(Math.abs(alarm.triggerAtTime - before - 3600_000) < 5_000);
        // The intent inside the alarm's PendingIntent is what the receiver gets when the alarm
        // fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();

        new LocalNotificationReceiver().onReceive(app, fired);
        assertEquals(0, shadowOf(notices).size());
        controller.pause();
        new LocalNotificationReceiver().onReceive(app, fired);
        // Fired after pause, the alarm posts a notice under id 1 with the title it was scheduled
        // with.
        assertEquals("Dragon Coins", shadowOf(notices).getNotification(1).extras.getString("android.title"));

        gcm.cancelPendingLocalNotification("DAILY_BONUS");
        // Cancelling by the name used to schedule removes the alarm.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        gcm.scheduleLocalNotification("IDLE", "Come back", "60");
        gcm.scheduleLocalNotification("DAILY_BONUS", "Bonus ready", "60");
        // Cancel-all removes both alarms, though they were scheduled under different names.
        gcm.cancelAllPendingLocalNotifications();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        try {
            // A delay that is not a number may throw NumberFormatException; either way, no alarm
            // may be left.
            gcm.scheduleLocalNotification("DAILY_BONUS", "Bonus ready", "soon");
        } catch (NumberFormatException expected) {
        }
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(LocalNotificationsController.GetInstance().isPaused);
    }
}
