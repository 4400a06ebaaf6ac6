/*
 * Holds the device's push registration id and the received pushes keyed by id, and forwards
 * local-notification requests to LocalNotificationsController. onCreate verifies the device and
 * manifest, then either reuses a stored registration id or starts asynchronous registration. That
 * registration's result arrives later through callbackRegist. Received pushes accumulate in a map
 * until they are cleared.
 */
package com.calvotor.DragonCoins.gcm;

import android.app.Activity;

import com.google.android.gcm.GCMRegistrar;
import com.calvotor.DragonCoins.DebugLog;
import com.calvotor.DragonCoins.localNotification.LocalNotificationsController;

import java.util.HashMap;
import java.util.Map;

public class GCMManager {

	private static GCMManager me = new GCMManager();
	public static final String TAG = "DragonCoinsGCMManager";

	/**
	 * Null until onCreate reads it, and stays null if the device or manifest check throws; it is
	 * empty while a registration is still pending.
	 */
	private String gcmRegistrationId;
	/**
	 * Keyed by notification id, so a repeated id overwrites the earlier message.
	 */
	protected Map < String, String > _pushes = new HashMap<String, String>();

	public static GCMManager getInstance() {
		return me;
	}
	
	public void onCreate( Activity parent ) {
		DebugLog.d( TAG, "onCreate." );

		try {
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(parent);

			// Make sure the manifest was properly set.
			GCMRegistrar.checkManifest(parent);

			gcmRegistrationId = GCMRegistrar.getRegistrationId( parent );
			DebugLog.d( TAG, "gcmRegistrationId:" + gcmRegistrationId);
			// An empty stored id means the device has never registered, so registration is
			// requested here.
			if (gcmRegistrationId.equals(""))
			{
				DebugLog.d(TAG, "GCM register");
				//GCMRegistrar.register() evokes an async process, the execution will continue to the next line and the results will be delivered when the server has responded.
				GCMRegistrar.register(parent, CommonUtilities.SENDER_ID);
			}
		} catch( Exception e ) {
			DebugLog.d( TAG, "GCM Init Failed. ", e );
		}
		
		DebugLog.d( TAG, "onCreate. end" );
	}

	public void callbackRegist( String registId ) {
		DebugLog.d( TAG, "callbackRegist : " + registId );
		gcmRegistrationId = registId;
	}

	public void onDCNotification( String notificationId, String message ) {
		_pushes.put(notificationId, message);	
	}

	public String getGcmRegistrationId() {
		DebugLog.d( TAG, "getGcmRegistrationId : " + gcmRegistrationId );
		return gcmRegistrationId;
	}

	public String getPendingNotification( String notificationId ) {
		// Returns null for an id that was never received, or for any id after
		// clearPendingNotifications.
		return _pushes.get( notificationId );
	
	}

	public void clearPendingNotifications() {
		_pushes.clear();
	}

	public void scheduleLocalNotification(String title, String message, String seconds ) {
		// The delay arrives as text, and a non-numeric string throws NumberFormatException here
		// before anything is scheduled; for example, "3600" schedules the alarm one hour ahead.
		int sec = Integer.parseInt( seconds );
		DebugLog.d( TAG, "scheduleLocalNotification - title: " + title + "  message: " + message + "  seconds: " + seconds);
		// The title argument is passed on as the type key, such as DAILY_BONUS, which selects the
		// alarm slot; the title actually shown is fixed by the controller.
		LocalNotificationsController.GetInstance().scheduleNotification( title, message, sec );
	}

	public void cancelAllPendingLocalNotifications() {
		DebugLog.d( TAG, "cancelAllPending" );
		LocalNotificationsController.GetInstance().cancelAllPendingLocalNotifications();
	}
	
	public void cancelPendingLocalNotification(String notificationType) {
		DebugLog.d( TAG, "cancelPending " +  notificationType);
		LocalNotificationsController.GetInstance().cancelPendingLocalNotification(notificationType);
	}

}
