/*
 * Schedules and cancels local-notification alarms, at most one pending per type name. Each type
 * maps to a fixed number. That number is the PendingIntent request code and, through the intent
 * extras, the notification id in LocalNotificationReceiver. Scheduling and cancelling need
 * UnityPlayer.currentActivity for its application context. The receiver later reads isPaused on
 * this same singleton to decide whether to show a notice.
 */
package com.calvotor.DragonCoins.localNotification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class LocalNotificationsController {
	
	// Singleton pattern implementation
	private static LocalNotificationsController _instance = null;
    /**
     * Creates the instance on the first call; there is no locking around the check.
     */
    public static LocalNotificationsController GetInstance() {
    	if (LocalNotificationsController._instance == null)
    		LocalNotificationsController._instance = new LocalNotificationsController();
    	return LocalNotificationsController._instance;
    }

    /**
     * Maps each type name to its number, which identifies the alarm slot, so only one alarm per
     * type can be pending.
     */
    private static final Map<String, Integer> localNoticeTypes = new HashMap<String, Integer>();
    
    static {
        localNoticeTypes.put("NONE", 0);
    	localNoticeTypes.put("DAILY_BONUS", 1);
    	localNoticeTypes.put("STAMINA_RECHARGED", 2);
    	localNoticeTypes.put("COURAGE_RECHARGED", 3);
        localNoticeTypes.put("IDLE", 4);
    }
    
    private static final String MSG_TITLE = "Dragon Coins";
    
    /**
     * True while the app is in the background. A new process, such as one that an alarm or a
     * push starts, has no game screen yet, so it starts paused; the activity clears it.
     */
    public boolean isPaused = true;
    
    @SuppressLint("NewApi")
	public void scheduleNotification( String tag, String message, int seconds ) {
    	
    	Calendar cal = Calendar.getInstance();
        // The delay counts from the current wall-clock time; for example, 3600 seconds fires one
        // hour later.
        cal.add( Calendar.SECOND, seconds ); 
        
        Intent resultIntent = new Intent( UnityPlayer.currentActivity.getApplicationContext(), LocalNotificationReceiver.class );     
        resultIntent.putExtra("title", MSG_TITLE);
        resultIntent.putExtra("message", message);
        resultIntent.putExtra("tag", localNoticeTypes.get(tag));
                 
        AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        
        // FLAG_UPDATE_CURRENT makes rescheduling the same type reuse the PendingIntent with the
        // new extras, and am.set then replaces that type's earlier alarm.
        PendingIntent sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), 
            localNoticeTypes.get(tag), resultIntent, 
            PendingIntent.FLAG_UPDATE_CURRENT);
        
        // RTC_WAKEUP wakes the device at the given wall-clock time, so the receiver runs even if
        // the device is asleep.
        am.set( AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender );
   
        Log.i("DC LOCAL NOTIFICATION", "LocalNotificationsController scheduleNotification. at: " + cal.getTime().toString());
  }
	
    public void cancelAllPendingLocalNotifications() {
  	    // Walks every type in the map, including NONE.
  	    for (String noticeType : localNoticeTypes.keySet()) {
  		    cancelPendingLocalNotification(noticeType);
  	    }
    }
    
    public void cancelPendingLocalNotification(String tag) {
  	  try { 
  		  // Extras play no part in PendingIntent matching, so a bare intent with the same receiver
  		  // and request code finds the alarm that was scheduled.
  		  Intent resultIntent = new Intent( UnityPlayer.currentActivity.getApplicationContext(), LocalNotificationReceiver.class );     
  	      // A tag missing from the map gives a null request code whose unboxing throws; the catch
  	      // logs it and nothing is cancelled.
  	      PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), localNoticeTypes.get(tag), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

  	      AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
  	      alarmManager.cancel(pendingIntent);
  	  } catch (Exception e) {
              Log.e( "LocalNotificationController", "Exception canceling pending notification of type " + tag);
              Log.e( "LocalNotificationController", e.getMessage() );
      }
    } 
}
