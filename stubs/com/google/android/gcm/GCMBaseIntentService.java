// Stand-in for Google's GCM client library: hands the push service's REGISTRATION and RECEIVE
// intents to the app's callbacks, keeping the registration id.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + String.join(",", senderIds));
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // No wake lock is held while the intent is handled, unlike Google's library.
        Context context = getApplicationContext();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String old = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, old);
            } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                // The result is ignored, so registration is never retried, whereas Google's
                // library retries with backoff when this returns true.
                onRecoverableError(context, error);
            } else {
                onError(context, error);
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                onDeletedMessages(context, Integer.parseInt(intent.getStringExtra("total_deleted")));
            } else {
                onMessage(context, intent);
            }
        }
    }
}
