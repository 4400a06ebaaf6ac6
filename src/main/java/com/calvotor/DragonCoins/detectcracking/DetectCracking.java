/*
 * Runs independent tamper checks, each returning true when it finds a sign of tampering: the
 * process running as the root user, any package from a fixed list being installed, or a signing
 * signature that does not end with a fixed suffix. The two package checks go through Unity's
 * current activity, so they return false while no activity is set.
 */
package com.calvotor.DragonCoins.detectcracking;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.calvotor.DragonCoins.DebugLog;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class DetectCracking { 
	
	/**
	 * Compared by exact package name against every installed application.
	 */
	private static String[] CrackingApps = {"com.cih.game_cih","eu.chainfire.supersu","com.noshufou.android.su"};
	/**
	 * Each signature's char string must end with this suffix; any that does not marks the binary
	 * as changed.
	 */
	private static String KEY = "0578c7d30d20e";
	
	public boolean isRootProcess(){
		boolean enableRoot = false;
	
		// UIDを確認、0の場合はrootユーザ
		int uid = android.os.Process.myUid();
		// Only UID 0 counts, so a rooted device running the app under its normal UID returns
		// false.
		if(uid == 0){
			enableRoot = true;
		}
		DebugLog.d("DetectCracking",
				"UID=" + uid);
		DebugLog.d("DetectCracking",
				"isRootProcess=" + enableRoot);
		
		return enableRoot;
	}
	
	public boolean hasCrackingApplications(){
		boolean installedCrackingApp = false;

		if(UnityPlayer.currentActivity == null){
			installedCrackingApp = false;
		}else{
			PackageManager pkgMgr = UnityPlayer.currentActivity.getPackageManager();
			List<ApplicationInfo> applications = pkgMgr.getInstalledApplications(PackageManager.GET_META_DATA);
			// The scan never stops early, so every listed package found is logged, and every
			// non-system app is logged as well.
			for(int i=0; i<applications.size(); i++){
				ApplicationInfo app = applications.get(i);
				for(int x=0; x<CrackingApps.length; x++){
					if(app.packageName.equals(CrackingApps[x])){
						installedCrackingApp = true;
						DebugLog.d("DetectCracking",
								"detect cracking app:" + app.packageName);
					}
				}
				if((app.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM){
					DebugLog.d("DetectCracking",
							"installed app:" + app.packageName);
				}
			}
			DebugLog.d("DetectCracking",
					"hasCrackingApplications=" + installedCrackingApp);
		}
		
		return installedCrackingApp;
	}
	
	public boolean isChangedApplicationBinary(){

		boolean hasAppChanged = false;
		if(UnityPlayer.currentActivity != null){
			PackageManager pkgMgr = UnityPlayer.currentActivity.getPackageManager();
			PackageInfo packageInfo;
			try {
				packageInfo = pkgMgr.getPackageInfo (UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_SIGNATURES);
				
				for(int i=0; i<packageInfo.signatures.length; i++){
					Signature sign = packageInfo.signatures[i];
					DebugLog.d("DetectCracking",
						"sign:" + sign.toCharsString());
				    //キーと比較
					if (!sign.toCharsString().endsWith(KEY)) {
				    	DebugLog.d("DetectCracking",
				    			"invelid sign.");
				    	hasAppChanged = true;
					    break;
				    }
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return hasAppChanged;
	}
 }
