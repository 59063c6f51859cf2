/*
 * Bound service that returns the same Binder to every client. That Binder carries a reference back
 * to the service, and the service holds a settable reference to a NotificationActivity.
 */
package com.zalbera.browsers;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class MessengerService extends Service {
	MainActivity browser=null;
	NotificationActivity feedActivity=null;
    /**
     * A single instance is created per service and returned by every onBind call.
     */
    public Binder myBinder = new Binder() {
        public MessengerService parent = MessengerService.this;

    };

    @Override
    public int onStartCommand(android.content.Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return myBinder;
    }
    
    
    public void setFeedActivity(NotificationActivity feedActivity) {
		this.feedActivity = feedActivity;
	}

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
	
}
