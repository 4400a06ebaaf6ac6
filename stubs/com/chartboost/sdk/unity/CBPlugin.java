// Stand-in for Chartboost's Unity plug-in: it takes the host activity and shows no ads.
package com.chartboost.sdk.unity;

import android.app.Activity;

public class CBPlugin {
    /**
     * Empty here; Chartboost's plug-in sets up its SDK.
     */
    public static void onCreate(Activity activity) {
    }
}
