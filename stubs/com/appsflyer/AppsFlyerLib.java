package com.appsflyer;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppsFlyer install-tracking SDK, an ad service: it logs the calls under the tag
 * "AppsFlyer" and sends nothing.
 */
public final class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";

    private AppsFlyerLib() {
    }

    public static void setAppsFlyerKey(String key) {
        Log.d(TAG, "key set");
    }

    public static void setCurrencyCode(String currencyCode) {
        Log.d(TAG, "currency " + currencyCode);
    }

    public static void sendTracking(Context context) {
        Log.d(TAG, "tracking " + context.getPackageName());
    }
}
