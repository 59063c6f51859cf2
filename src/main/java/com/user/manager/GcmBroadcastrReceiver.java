/*
 * Sends incoming GCM broadcasts to GcmIntentService: the GCM library calls
 * getGCMIntentServiceClassName to learn which service to start, and this returns that class's
 * name.
 */
package com.user.manager;

import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GcmBroadcastrReceiver extends GCMBroadcastReceiver {
	NotificationManager mNotificationManager;
	private int NOTIFICATION_ID = 1;
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GcmIntentService.class.getName();
	}

}
