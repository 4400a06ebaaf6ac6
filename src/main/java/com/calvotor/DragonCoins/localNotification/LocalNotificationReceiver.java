/*
 * Turns a fired local-notification alarm into a system notification, but only while the game is
 * paused. It reads the title, message and type tag that LocalNotificationsController put into the
 * intent extras. Tapping the notification opens the game's activity.
 */
package com.calvotor.DragonCoins.localNotification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calvotor.DragonCoins.DragonCoinsUnityActivity;
import com.calvotor.DragonCoins.en.R;

public class LocalNotificationReceiver extends BroadcastReceiver {
    @SuppressLint("NewApi")
	@Override
    public void onReceive(Context context, Intent intent) {
		Log.i("LocalNotificationReceiver", "OnReceive received local notification");
    	// While the game is in the foreground the alarm is simply dropped; it is neither shown nor
    	// deferred.
    	if (!LocalNotificationsController.GetInstance().isPaused) {
    		// App is active, skip notice
    		Log.i("LocalNotificationReceiver", "App is active, skipping notice.");
    		return;
    	}
    	
    	    // app is paused, send notification
        Bundle extras = intent.getExtras();
        String title =  extras.getString("title");
        String message = extras.getString("message");
        // The tag is the type's number from the controller's map, and a missing extra reads as 0.
        int tag = extras.getInt("tag");
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, DragonCoinsUnityActivity.class), 0);
 
        Notification.Builder mBuilder = new Notification.Builder( context )
                .setSmallIcon(R.drawable.app_icon)
                .setDefaults( Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS )
                .setContentTitle(title)
                .setStyle(new Notification.BigTextStyle() .bigText(message))
                .setContentText(message);
 
        // Auto-cancel removes the notification from the shade once it is tapped.
        mBuilder.setContentIntent(contentIntent).setAutoCancel( true );
        // Because the type number serves as the notification id, a newer notice of the same type
        // replaces one still on screen; for example, two DAILY_BONUS alarms leave a single
        // notification with id 1.
        mNotificationManager.notify( tag, mBuilder.build() );
    }
}
