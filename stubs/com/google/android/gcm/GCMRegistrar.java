package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the old GCM push client, a device service that can't be had here. register makes
 * a registration id and delivers it the way the service does: a REGISTRATION broadcast to the
 * app's receiver, which starts the app's GCMBaseIntentService.
 */
public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    private GCMRegistrar() {
    }

    /** Every device here has the push service. */
    public static void checkDevice(Context context) {
    }

    /** Passes where the manifest declares a receiver for the app's REGISTRATION broadcasts. */
    public static void checkManifest(Context context) {
        Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_META_DATA);
        if (receivers == null || receivers.isEmpty())
            throw new IllegalStateException("No receiver allowed to receive " + ACTION_REGISTRATION);
    }

    public static void register(Context context, String... senderIds) {
        String regId = "APA91" + UUID.randomUUID().toString().replace("-", "");
        Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
                .putExtra(EXTRA_REGISTRATION_ID, regId);
        context.sendBroadcast(intent);
    }
}
