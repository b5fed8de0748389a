/*
 * Ends the app by finishing the held Activity and then killing the current process, or restarts a
 * given Activity by starting a new instance of its own class and finishing the current one.
 */
package com.telvinix.mitpv.utilities;

import android.app.Activity;
import android.content.Intent;

public class UtilitiesAndroid {
	
	Activity myActivity;
	
	public UtilitiesAndroid(Activity activity){
		myActivity = activity;
		
	}
	
	public void exit(){
		
		myActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static void restart(Activity actividad){
		
		Intent intent = new Intent();
		intent.setClass(actividad, actividad.getClass());
		actividad.startActivity(intent);
	    actividad.finish();
	}

}
