/*
 * Captures details of how the hosting activity was launched, and reads the device's advertising
 * and vendor identifiers. onCreate must run first. It stores the activity whose application
 * context both identifier getters use. It also records the data URI when the activity was opened
 * by a VIEW intent. getAdvertisingId returns null when Play services fail or ad tracking is
 * limited, and getVendorId returns null on any exception.
 */
package com.calvotor.DragonCoins.env;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.calvotor.DragonCoins.DebugLog;

import java.io.IOException;

// ##########################################################################
// Env Manager
// ##########################################################################

public class EnvManager {

	static public final String TAG = "DragonCoinsEnvManager";
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static EnvManager me = new EnvManager();

	/**
	 * Stays empty unless the launch intent was ACTION_VIEW with non-null data.
	 */
	private String urlSchemeStr = "";

	private Activity parent;

	public static EnvManager getInstance() {
		return me;
	}

	public void onCreate( Activity parent ) {
		DebugLog.d( TAG, "onCreate." );
		this.parent = parent;
		Intent intent = parent.getIntent();
		String action = intent.getAction();
		if ( Intent.ACTION_VIEW.equals(action) ){
			Uri uri = intent.getData();
			if ( uri != null ){
				urlSchemeStr = uri.toString();
			}
		}
		DebugLog.d( TAG, "urlSchemeStr = " + urlSchemeStr);
	}

	public String getUrlSchemeStr() {
		DebugLog.d( TAG, "getUrlSchemeStr. " + urlSchemeStr );
		return urlSchemeStr;
	}

	public String getAdvertisingId() {
		String adid = null;
		AdvertisingIdClient.Info adInfo = null;
		try {
		    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(parent.getApplicationContext());

		} catch (IOException e) {
		    // Unrecoverable error connecting to Google Play services (e.g.,
		    // the old version of the service doesn't support getting AdvertisingId).
		} catch (GooglePlayServicesNotAvailableException e) {
		    // Google Play services is not available entirely.
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		}
		// Each caught failure leaves adInfo null, so every one of them ends here with a null
		// result.
		if (adInfo == null) {
			return null;
		}
		adid = adInfo.getId();

		// When the user limits ad tracking, the id is dropped and null is returned, the same as on
		// a failure.
		boolean isLAT = adInfo.isLimitAdTrackingEnabled();

		if(isLAT){
		   adid = null;
		}
		return adid;
    }

    public String getVendorId() {
    	String vid = null;
		try {
		    // Any exception is swallowed and yields null, including the one thrown when onCreate
		    // has not stored a parent yet.
		    vid = android.provider.Settings.Secure.getString(parent.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		return vid;
    }
}
