// Stand-in for the UniWebView plug-in's bridge: no web view is ever open, so it takes the host's
// lifecycle calls and claims no activity result.
package com.calvotor.DragonCoins;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class UniWebViewBridge {
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
