/*
 * Writes debug output through Log.d, but only while the static log flag is true.
 */
package com.calvotor.DragonCoins;

import android.util.Log;

public class DebugLog
{
	public static boolean log = true;
	
	public static void d(String tag, String msg)
	{
		if( log )
		{
			Log.d(tag, msg);
		}
	}
	
	public static void d(String tag, String msg, Throwable tr)
	{
		if( log )
		{
			Log.d(tag, msg, tr);
		}
	}
}
