/*
 * Broadcast receiver whose onReceive has an empty body, so every delivered broadcast is ignored.
 */
package com.user.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BrowswerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
