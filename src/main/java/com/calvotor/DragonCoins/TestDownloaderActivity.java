package com.calvotor.DragonCoins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

/**
 * Test activity: looks up the main activity class passed in the intent and shows
 * a dialog that finishes this activity when OK is clicked.
 */
public class TestDownloaderActivity extends Activity {
	static final String TAG = "DownloaderTestActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		try {
			// A missing extra gives null here, and Class.forName then throws NullPointerException,
			// not ClassNotFoundException.
			String className = getIntent().getStringExtra("unityplayer.Activity");
			// The lookup only checks that the class exists and logs it; nothing is started from
			// it.
			Class<?> unityPlayer = Class.forName(className);
			Log.d(TAG, "Main activity: " + unityPlayer);
	
			// Display the alert builder with a single OK button; OK finishes this activity.
			new AlertDialog.Builder(this).setTitle("Testing testing")
				    .setMessage("Click OK to proceed.")
				    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.d(TAG, "Finishing");
							finish();
						} 
					}).show();
	
		} catch (ClassNotFoundException e) {
			// No dialog is shown on this path, so nothing calls finish.
			Log.e(TAG, "Cannot find own package! MAYDAY!");
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}
	
}
