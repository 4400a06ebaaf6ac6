/*
 * The flag it writes is what SGServerRequest.post checks before queueing, so after an offline
 * broadcast, later requests fail at once with NETWORK_UNAVAILABLE.
 */
package com.calvotor.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Records in SGSharedVars whether the device is online, on each connectivity change.
 */
public class SGNetworkMonitor extends BroadcastReceiver {
    private final SGSharedVars sharedVars;

    public SGNetworkMonitor(SGSharedVars sharedVars) {
        this.sharedVars = sharedVars;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the no-connectivity extra counts as online, so such a broadcast
        // never blocks requests.
        boolean online = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        SGLog.logDebug("SG_NETWORK : ", online ? "online" : "offline");
        sharedVars.setOnline(online);
    }
}
