// Stand-in for Play services' advertising id client: an id made once per install and kept in
// preferences; limit-ad-tracking is off unless a test sets it. As Play services does, it refuses
// the main thread.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    public static boolean limitAdTracking = false;

    public static Info getAdvertisingIdInfo(Context context) throws IOException,
            IllegalStateException, GooglePlayServicesNotAvailableException,
            GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        // None of the declared Play services or IO exceptions is ever thrown, whereas Play
        // services raises them when it is missing, out of date or unreachable.
        SharedPreferences prefs = context.getSharedPreferences("adid", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return new Info(id, limitAdTracking);
    }

    public static final class Info {
        private final String id;
        private final boolean limited;

        Info(String id, boolean limited) {
            this.id = id;
            this.limited = limited;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limited;
        }
    }
}
