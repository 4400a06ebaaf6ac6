/*
 * Unity host activity that passes Android lifecycle events to the billing, GCM and environment
 * singletons, the Chartboost SDK and a UniWebViewBridge, and marks LocalNotificationsController as
 * paused or running. Activity results go to billing first, then to the bridge, then to the base
 * class.
 */
package com.calvotor.DragonCoins;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.unity.CBPlugin;
import com.calvotor.DragonCoins.billing.BillingManager;
import com.calvotor.DragonCoins.env.EnvManager;
import com.calvotor.DragonCoins.gcm.GCMManager;
import com.calvotor.DragonCoins.localNotification.LocalNotificationsController;
import com.unity3d.player.UnityPlayerActivity;

public class DragonCoinsUnityActivity extends UnityPlayerActivity {
	public static final String TAG = "DragonCoinsUnityActivity";
	private UniWebViewBridge _bridge;

	/**
	 * _bridge is only assigned in onCreate, so this relies on onCreate having run before any
	 * configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    
	 // Bridge onConfigurationChanged.
	 _bridge.onConfigurationChanged(newConfig);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        DebugLog.d(TAG, "onCreate");
        // BillingManager keeps this activity as the parent for its purchase flows and starts
        // asynchronous billing setup here.
        BillingManager.getInstance().onCreate(this);
        GCMManager.getInstance().onCreate(this);
        EnvManager.getInstance().onCreate(this);
        CBPlugin.onCreate(this);

        // Bridge onCreate.
        _bridge = new UniWebViewBridge();
        _bridge.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	DebugLog.d(TAG, "onActivityResult");
        // The first handler that returns true ends the chain, so a result billing handles never
        // reaches the bridge or the base class.
        if ( !BillingManager.getInstance().onActivityResult(requestCode, resultCode, data))
        {
            if (!_bridge.onActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                DebugLog.d(TAG, "onActivityResult handled by UniWebViewBridge.");
            }
        }
        else
        {
        	DebugLog.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    // Chartboost
    @Override
    protected void onStart(){
        super.onStart();
        Chartboost.sharedChartboost().onStart(this);
        Chartboost.sharedChartboost().startSession();
        // isPaused is cleared in onStart and onResume and set in onStop and onPause, so it is true
        // from onPause until the next onStart or onResume.
        LocalNotificationsController.GetInstance().isPaused = false;
    }

    @Override
    protected void onStop(){
        // Chartboost is stopped before the base class here, the reverse of onStart, where it runs
        // after super.onStart.
        Chartboost.sharedChartboost().onStop(this);
        super.onStop();
        LocalNotificationsController.GetInstance().isPaused = true;
    }

    @Override
    protected void onDestroy () {
        Chartboost.sharedChartboost().onDestroy(this);
        super.onDestroy();
        DebugLog.d(TAG, "onDestroy");
        // Disposes the billing helper, which stays null until BillingManager.onCreate runs again.
        BillingManager.getInstance().onDestroy();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	
    	// Bridge onPause.
    	_bridge.onPause();
        LocalNotificationsController.GetInstance().isPaused = true;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Bridge onResume.
    	_bridge.onResume();
        LocalNotificationsController.GetInstance().isPaused = false;
    }
    
}
