/*
 * Static holders for user identity fields, preference file and key names, and Facebook connection
 * state shared across the app.
 */
package com.user.manager;

import android.app.Activity;

import com.facebook.Session;

public class User {

	public static class string{
		public static String FACEBOOK_ID;
		public static String USER_NAME;
		public static String USER_LAST_NAME;
		
		public final static String PROPERTY_REG_ID = "registration_id";
		public final static String PREF_REGISTER_FILE_NAME = "Register";
		public final static String WEEP_PREF_VERISION = "weep_varision_";
		public final static String WEEP_PREF_APPID = "app_id";
		public final static String WEEP_PREF_COUNTER = "weep_counter_use_application";
		
	}
	
	public static class integer{
		public static int app_id = 1;
		public static int facebook_user_id;
		
	}
	
	public static class FacebookState{
		public static int  result_connected = 0;
		public static int  result_ask_publish_permission = 64;
		
		public static String facebookConnect="facebook_connected";
		public static String postPermission = "facebook_post_permisson";
		
		public static boolean publish_permission ;
		
		
		/**
		 * Requests the given publish permissions on the active Facebook session, but only when the
		 * passed session is non-null; it returns true in every case, so the result does not report
		 * whether permission was granted.
		 */
		public static boolean askPermission(Activity activity , Session session , String... permissons){
			if(session != null) {
				Session.NewPermissionsRequest op = new Session.NewPermissionsRequest(activity, permissons);
				Session sess = Session.getActiveSession();
				sess.requestNewPublishPermissions(op);
			}
			return true;
		}
		
	}
	
}
