/*
 * Opens the escape dialog by posting a DialogWorker to the current Unity activity's UI thread,
 * where dialogs must be built, and logs any failure to post it.
 */
package com.calvotor.DragonCoins.escape;

import com.calvotor.DragonCoins.DebugLog;
import com.unity3d.player.UnityPlayer;

public class OpenEscapeDialog {

    public void openEscapeDialog( String title, String message, String yesmsg, String nomsg ) {
        DebugLog.d( "OpenEscapeDialog" , "escape" );
        try{
            UnityPlayer.currentActivity.runOnUiThread( 
                new DialogWorker( UnityPlayer.currentActivity, title, message, yesmsg, nomsg ));
        } catch( Exception e ) {
            DebugLog.d( "OpenReview" , "Error Start Thread..", e );
        }

    }
}
