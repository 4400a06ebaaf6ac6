/*
 * Runnable posted when Facebook login succeeds. It logs the success, then sends the fixed text "FB
 * Login success" to the named Unity method, and skips the send if either name is null.
 */
package com.calvotor.sdk.agent;

import com.calvotor.sdk.util.SGLog;
import com.unity3d.player.UnityPlayer;

class FbLoginSuccessTask implements Runnable
{
    private final String onSuccessMethod;
    private final String gameObject;

    FbLoginSuccessTask (String gameObject, String onSuccessMethod)
    {
        this.gameObject = gameObject;
        this.onSuccessMethod = onSuccessMethod;
    }

    @Override
    public void run ()
    {
        SGLog.logDebug("SG_AGENT : ", "Unity - FB login success");
        if (gameObject != null && onSuccessMethod != null)
        {
            UnityPlayer.UnitySendMessage(gameObject, onSuccessMethod, "FB Login success");
        }
    }

}
