/*
 * Receives push events from the GCM library for the configured sender and passes them on. A new
 * registration ID goes to the GCMManager singleton. For each message, extras whose keys start with
 * "dc-" are handed to GCMManager one at a time, and then the "message" extra is posted as a system
 * notification, but only while LocalNotificationsController reports the app as paused.
 * Unregistration, deleted-message and error events are only logged.
 */
package com.calvotor.DragonCoins.en;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.calvotor.DragonCoins.DebugLog;
import com.calvotor.DragonCoins.DragonCoinsUnityActivity;
import com.calvotor.DragonCoins.gcm.CommonUtilities;
import com.calvotor.DragonCoins.gcm.GCMManager;
import com.calvotor.DragonCoins.localNotification.LocalNotificationsController;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    public static final String TAG = "DragonCoinsGCMIntentService";

	/**
	 * Marks extras meant for the Unity side, so keys such as "message" are skipped by the
	 * forwarding loop.
	 */
	protected static final String DC_PUSH_PREFIX = "dc-";

	public GCMIntentService() {
		// The base service is given this sender ID.
		super(CommonUtilities.SENDER_ID);
		DebugLog.d(TAG, "GCMIntentService GCMIntentService() ");
	}

    @Override
    protected void onRegistered(Context context, String regId) {
    	System.out.println("debug GCMIntentService onRegistered");
		DebugLog.d(TAG, "Device registered: regId = " + regId);
        // Passes the new registration ID to GCMManager's registration callback.
        GCMManager.getInstance().callbackRegist(regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
    	DebugLog.d(TAG, "Device unregistered");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();

        // Bundle から・dc-に始まる送信データを抜き出す /*#PUSH通知はNotificationだけではない*/
        for (String key : bundle.keySet()) 
        {
            if ( !key.startsWith(DC_PUSH_PREFIX) )
            {
            	continue;
            }
             
    		String value = bundle.getString(key);
    		// A null value ends the loop, so any dc- keys that come after it are not forwarded,
    		// but a notification is still generated.
    		if ( value == null )
    		{
    			DebugLog.d(TAG, "Unexpected null from bundle.getString(" + key + ")");
    			break;
    		}
            
         	// Unity側にデータを送る
    		GCMManager.getInstance().onDCNotification(key, value);  
        
        }
         
        // Read after the loop, so every push reaches generateNotification whether or not it
        // carried dc- data.
        String message = intent.getStringExtra("message");
        DebugLog.d(TAG, "Received message : " + message);
        generateNotification(context, message);
        
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    	DebugLog.d(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
    	DebugLog.d(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	// log message
    	DebugLog.d(TAG, "Received recoverable error: " + errorId);
        // Leaves the retry decision to the base class.
        return super.onRecoverableError(context, errorId);
    }
	
    private static void generateNotification(Context context, String message) {

    	// While the app is in the foreground, nothing is posted and the push is only logged.
    	if( LocalNotificationsController.GetInstance().isPaused ) {
    		// Look up the icon by name in the running package's resources
    		Resources res = context.getResources();
    		int icon = res.getIdentifier("app_icon", "drawable", context.getPackageName());
    		long when = System.currentTimeMillis();
    		NotificationManager notificationManager = (NotificationManager) context
    				.getSystemService(Context.NOTIFICATION_SERVICE);
    		Notification notification = new Notification(icon, message, when);
    		String title = "Dragon Coins";
    		Intent notificationIntent = new Intent(context, DragonCoinsUnityActivity.class);
    		// CLEAR_TOP together with SINGLE_TOP brings an existing activity instance forward
    		// instead of stacking a new one.
    		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
    		notification.setLatestEventInfo(context, title, message, intent);
    		// The notification is removed once the user taps it.
    		notification.flags |= Notification.FLAG_AUTO_CANCEL;

    		// Use default sound, vibration and lights
    		notification.defaults |= Notification.DEFAULT_ALL;
    		
    		// Every push uses ID 0, so a new notification replaces any earlier one from this
    		// service that is still shown.
    		notificationManager.notify(0, notification);
    	}
    	else {    			
    		Log.i("GCMIntentService","App is active, skipping push notice.");			
    	}
    }
}
