/*
 * Runnable that SGAgent's login-failure callback posts to the UI thread. It logs the error code
 * and then passes it to Unity through UnitySendMessage, as the argument of the named method on the
 * named game object.
 */
package com.calvotor.sdk.agent;

import com.calvotor.sdk.util.SGLog;
import com.unity3d.player.UnityPlayer;

class FbLoginFailureTask implements Runnable
{
    private final String error;
    private final String onFailureMethod;
    private final String gameObject;

    FbLoginFailureTask (String error, String gameObject, String onFailureMethod)
    {
        this.error = error;
        this.gameObject = gameObject;
        this.onFailureMethod = onFailureMethod;
    }

    @Override
    public void run ()
    {
        SGLog.logDebug("SG_AGENT : ", "Unity - FB login failed " + error);
        // If either target name is null, only the log line is written.
        if (gameObject != null && onFailureMethod != null)
        {
            UnityPlayer.UnitySendMessage(gameObject, onFailureMethod, error);
        }
    }
}
