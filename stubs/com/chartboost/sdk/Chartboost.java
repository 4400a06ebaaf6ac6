// Stand-in for Chartboost's ad SDK: it takes the host's lifecycle calls and shows no ads.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
    private static final Chartboost shared = new Chartboost();

    public static Chartboost sharedChartboost() {
        return shared;
    }

    public void onStart(Activity activity) {
    }

    /**
     * Only logs; no session is opened with Chartboost's servers.
     */
    public void startSession() {
        Log.d("Chartboost", "session started");
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
