/*
 * Switches the current Unity activity to the platform light theme when called, logging the call
 * first.
 */
package com.calvotor.DragonCoins.keyboard;

import com.calvotor.DragonCoins.DebugLog;
import com.unity3d.player.UnityPlayer;

public class ChangeTextFieldColor {
    public void changeTextFieldColor(){
        DebugLog.d("ChangeTextFieldColor" , "ChangeTextFieldColor");
        UnityPlayer.currentActivity.setTheme(android.R.style.Theme_Light);
    }
}
