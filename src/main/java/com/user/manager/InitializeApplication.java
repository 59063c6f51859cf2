/*
 * Lazily created singleton that restores the registered user's state from the "Register"
 * preferences. onFacebookCompleted copies a stored app id into User, runs the GCM device and
 * manifest checks, and starts RegisterApplication when no app id is stored; it then marks the
 * instance initialized. Until that happens, checkIfInit restores the app id, names and cached
 * profile photo.
 */
package com.user.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;

import cyvedex.adam.server.RegisterFacebook;

public class InitializeApplication {


	private static InitializeApplication initApp = null;
	private static Activity context = null;
	private boolean ifInit = false;
	// Relies on getInstance() having set the static context before construction
	SharedPreferences prefs = context.getSharedPreferences("Register",
			Context.MODE_PRIVATE);


	private InitializeApplication() {

	}

	public void onFacebookCompleted(String name, String last) {

		// An app_id of 1 and a registration_id of the text "null" both mean not stored; both must
		// be present before the app id is used.
		boolean ifAppId = prefs.getInt("app_id", 1) != 1;
		boolean ifGcmId = !prefs.getString("registration_id", "null").equals(
				"null");

		if (ifAppId && ifGcmId) {

			User.integer.app_id = prefs.getInt("app_id", 1);

		}
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);

		if (!prefs.contains("app_id")) {
			RegisterApplication register = new RegisterApplication(context);
			register.register(name, last);
		}

		ifInit = true;

	}

	public void setUserData() {

	}

	/**
	 * Only the first caller's Activity is kept; later arguments are ignored.
	 */
	public static InitializeApplication getInstance(Activity con) {

		if (initApp == null) {
			context = con;
			initApp = new InitializeApplication();
		}
		return initApp;
	}

	public void checkIfInit() {
		if (!ifInit) {
			boolean ifAppId = prefs.getInt("app_id", 1) != 1;
			boolean ifGcmId = !prefs.getString("registration_id", "null")
					.equals("null");

			if (ifAppId && ifGcmId) {
				User.integer.app_id = prefs.getInt("app_id", 1);
				if (!prefs.getString("facebookName", "null").equals("null")) {

				}
				User.string.USER_NAME = prefs.getString("facebookName","null");
				User.string.USER_LAST_NAME = prefs.getString("facbookLast","null");

				
				File f = new File(context.getFilesDir().getPath() +"/"+ "facephoto.png");
				
				if (f.exists()) {
					// The cached photo file is decoded only when no photo is loaded yet.
					if (RegisterFacebook.facebookPhoto == null) {
						RegisterFacebook.facebookPhoto = BitmapFactory.decodeFile(f.getPath());
					}
				}

				
			}

		}
	}
}
