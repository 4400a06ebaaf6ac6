/*
 * Builds and shows a two-button confirmation dialog on the given activity and reports the user's
 * choice to Unity. It is a Runnable so that it can be posted to the UI thread. The dialog cannot
 * be dismissed without a choice, so exactly one of two messages reaches the ResidentModule object.
 */
package com.calvotor.DragonCoins.escape;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

class DialogWorker implements Runnable {
    private Activity activity ;
    private String title;
    private String message;
    private String yesmsg;
    private String nomsg;

    public DialogWorker( Activity activity, String title, String message, String yesmsg, String nomsg ) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.yesmsg = yesmsg;
        this.nomsg = nomsg;
    }

    public void run() {
        showDialog();
    }

    private void showDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle( title );
        alertDialogBuilder.setMessage( message );
 
        // set positive button: Yes message
        alertDialogBuilder.setPositiveButton( yesmsg, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dlg, int which) {
                // The yes button asks the Unity side to quit through its ApplicationQuit method.
                UnityPlayer.UnitySendMessage("ResidentModule","ApplicationQuit","");
            }
        });
 
        // set negative button: No message
        alertDialogBuilder.setNegativeButton( nomsg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                // Unity gets this instead of ApplicationQuit, so the script side learns that the
                // dialog closed without quitting.
                UnityPlayer.UnitySendMessage("ResidentModule","OnCloseEscapeDialog","");
            }
        });
 
        // The back key and taps outside do not close the dialog, so every exit goes through a
        // button and sends a message.
        alertDialogBuilder.setCancelable(false);
 
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
 
        // show it
        alertDialog.show();
    }
}
