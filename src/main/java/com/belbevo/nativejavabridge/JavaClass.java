/*
 * Lets native code reach Android APIs through one Activity given to the constructor. It can return
 * that Activity's cache directory path and read string extras from the Intent that started it. It
 * can also start the fixed Logo activity in another package, passing the game name as the
 * "GameName" extra, and then kill its own process.
 */
package com.belbevo.nativejavabridge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/* 这个类用来被Native Activity 调用, 已达到调用Java方法的目的
 */
public class JavaClass {
    /**
     * Set only by the constructor, so every method needs a non-null activity.
     */
    private Activity mActivity;

    public JavaClass(Activity activity){
    	Log.i("JavaClass", "Constructor called with currentActivity = " + activity);
        mActivity = activity;
    }
    
    public String getActivityCacheDir(){
    	String s = mActivity.getCacheDir().getPath();
    	Log.i("JavaClass", "getActivityCacheDir returns = " + s);
    	return s;
    }
	
    /**
     * 通过package name和game name拉起对应的GameZone，并把game name传过去。
     **/
	public int LaunchGameZone(String sPackageName, String sGameName) {

    	Log.i("JavaClass", "sPackageName = " + sPackageName + " , sGameName = " + sGameName);

            PackageManager packageManager = mActivity.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager.queryIntentActivities(mainIntent, 0); 

            String sClassName = "com.belbevo.gamezone2.Logo";
        	Log.i("JavaClass", "Try launch GameZone, sPackageName = " + sPackageName + " , Class Name = " + sClassName);
        	
			Intent intent = new Intent(Intent.ACTION_MAIN);
            // The flag starts the target activity in a new task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);        
            intent.setComponent(new ComponentName(sPackageName,  sClassName));
			Bundle bundle = new Bundle();
			bundle.putString("GameName", sGameName);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);

        // 退出游戏
        android.os.Process.killProcess(android.os.Process.myPid());
        // killProcess on our own pid ends this process, so this return is normally not reached.
        return 0;
    }
    
    public String GetParameter(String sPara) {

    	Log.i("JavaClass", "sPara = " + sPara);

        String sRetValue = "";
        try
        {
    		Intent intent = mActivity.getIntent();
    		Bundle b = intent.getExtras();
    		// getExtras returns null when the Intent has no extras; the resulting
    		// NullPointerException is caught below, leaving "".
    		sRetValue = b.getString(sPara);
			// A missing key also yields "", so callers never receive null.
			if (sRetValue == null) sRetValue = "";
        }catch(Exception e){
     		Log.i("JavaClass", " GetParameter : error");
        }

        return sRetValue;
    }
}
