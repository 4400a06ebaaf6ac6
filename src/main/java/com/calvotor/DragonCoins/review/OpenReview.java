/*
 * Copies a default review comment to the clipboard and opens a URL by handing both values to a
 * ReviewWorker, which runs on the current Unity activity's UI thread.
 */
package com.calvotor.DragonCoins.review;

import com.calvotor.DragonCoins.DebugLog;
import com.unity3d.player.UnityPlayer;

public class OpenReview {

	public void review(String pf_url, String pf_defaultComment) {
		DebugLog.d("OpenReview", "review");
		// check ClipboardManager
		try {
			// If the ClipboardManager class cannot be loaded, the method logs the error and
			// returns before the page is opened.
			Class.forName("android.content.ClipboardManager");
		} catch (ClassNotFoundException ce) {
			DebugLog.d("OpenReview", "Error not found ClipboardManager.", ce);
			return;
		}
		// run on the UI thread
		try {
			UnityPlayer.currentActivity.runOnUiThread(new ReviewWorker(
					UnityPlayer.currentActivity.getApplicationContext(),
					pf_url, pf_defaultComment));
		} catch (Exception e) {
			DebugLog.d("OpenReview", "Error Start Thread..", e);
		}

	}
}
