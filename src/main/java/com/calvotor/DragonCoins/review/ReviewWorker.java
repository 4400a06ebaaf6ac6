/*
 * Runnable that first puts the default comment on the clipboard as plain text and then opens the
 * URL with an ACTION_VIEW intent. Each step catches and logs its own exception, so a clipboard
 * failure does not stop the page from opening.
 */
package com.calvotor.DragonCoins.review;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvotor.DragonCoins.DebugLog;

class ReviewWorker implements Runnable {

	private Context context;
	private String url;
	private String defaultComment;

	public ReviewWorker(Context context, String url, String defaultComment) {
		this.context = context;
		this.url = url;
		this.defaultComment = defaultComment;
	}

	@Override
	public void run() {
		clipboard();
		openpage();
	}

	private void clipboard() {
		try {
			ClipboardManager cm = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData data = ClipData.newPlainText("default comment",
					defaultComment);
			cm.setPrimaryClip(data);
		} catch (Exception e) {
			DebugLog.d("OpenReview", "Error Clipboard..", e);
		}
	}

	private void openpage() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Needed because OpenReview passes an application context, and starting an activity
			// from a context that is not an Activity requires a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			DebugLog.d("OpenReview", "Error Start Browser..", e);
		}
	}

}
