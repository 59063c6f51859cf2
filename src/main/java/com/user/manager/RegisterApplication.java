package com.user.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gcm.GCMRegistrar;

/**
 * Wraps GCM registration for the app, keyed by the activity given at construction.
 */
public class RegisterApplication {
	private SharedPreferences prefs;
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private Activity mActivity;
	private String regId ="";
	
	public RegisterApplication(Activity activity) {
		mActivity = activity;
		prefs = getGCMPreferences(activity);
		
	}
	
	private SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences(User.string.PREF_REGISTER_FILE_NAME, 
				Activity.MODE_PRIVATE);
	}
	
	// this method contact the Google server for registration
	public void registerInBackground() {
		// Registration is only requested while regId is empty.
		if (regId.equals("")) {
			GCMRegistrar.register(mActivity, SENDER_ID);	
		}	
	}
	
	// get package info 
	private PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
		   // Null when the package cannot be found.
		   pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
		   e.printStackTrace();
		}
		return pi;
	}
	
	// this method registers the user if never registered
	public void register(String name , String last) {
		// Get package info
		
		PackageInfo versionInfo = getPackageInfo();

		// The eulaKey changes every time you increment the version number in the AndroidManifest.xml
		String eulaKey = User.string.WEEP_PREF_VERISION +versionInfo.versionCode;
		prefs = getGCMPreferences(mActivity);
		// An absent flag reads as false, so every new version code starts out unregistered.
		boolean hasBeenShown = prefs.getBoolean(eulaKey, false);
		if (!hasBeenShown) {
			registerInBackground();
		}   	
	}
	
}
