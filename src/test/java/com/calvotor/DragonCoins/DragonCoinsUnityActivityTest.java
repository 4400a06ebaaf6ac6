/*
 * Launches the Unity activity under Robolectric and checks two things: the activity becomes
 * UnityPlayer.currentActivity, and the notification controller's paused flag tracks the activity's
 * lifecycle.
 */
package com.calvotor.DragonCoins;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calvotor.DragonCoins.localNotification.LocalNotificationsController;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DragonCoinsUnityActivityTest {
    @Test
    public void launchSetsCurrentActivityAndPauseFollowsLifecycle() {
        ActivityController<DragonCoinsUnityActivity> controller = DragonCoinsExample.launch(new Intent(Intent.ACTION_MAIN));
        assertSame(controller.get(), UnityPlayer.currentActivity);
        LocalNotificationsController notices = LocalNotificationsController.GetInstance();
        assertFalse(notices.isPaused);
        // Pause sets the flag, and a stop after it leaves the flag set.
        controller.pause();
        assertTrue(notices.isPaused);
        controller.stop();
        assertTrue(notices.isPaused);
        // Start clears the flag on its own, before any resume.
        controller.start();
        assertFalse(notices.isPaused);
        // A pause followed at once by a resume ends unpaused.
        controller.pause().resume();
        assertFalse(notices.isPaused);
    }
}
