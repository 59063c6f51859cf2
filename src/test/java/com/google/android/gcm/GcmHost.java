package com.google.android.gcm;

import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part for the push client: Robolectric records the services the app starts
 * and runs none, so this runs each started GCM service's intent, as the system would.
 */
public final class GcmHost {

    private GcmHost() {
    }

    /** Delivers pending broadcasts, then runs every recorded start of a GCMBaseIntentService; returns how many ran. */
    @SuppressWarnings("unchecked")
    public static int runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int ran = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (!GCMBaseIntentService.class.isAssignableFrom(type))
                continue;
            GCMBaseIntentService service = Robolectric.buildService((Class<? extends GCMBaseIntentService>) type, intent)
                    .create().get();
            service.onHandleIntent(intent);
            ran++;
        }
        return ran;
    }

    /** A push message as the device service hands it to the app's receiver. */
    public static void push(Intent extras) throws Exception {
        Intent intent = new Intent(GCMRegistrar.ACTION_RECEIVE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtras(extras);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        runStartedServices();
    }
}
