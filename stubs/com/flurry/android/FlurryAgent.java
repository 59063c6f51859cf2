package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, which no registry serves: every call is written to the
 * log under the tag "Flurry" and nothing is sent anywhere.
 */
public final class FlurryAgent {
    private static final String TAG = "Flurry";

    private FlurryAgent() {
    }

    public static void setUserId(String userId) {
        Log.d(TAG, "user " + userId);
    }

    /**
     * These four settings have empty bodies here, while Flurry's own versions switch location
     * reporting, its log output, event logging and its log level.
     */
    public static void setReportLocation(boolean report) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogEvents(boolean logEvents) {
    }

    public static void setLogLevel(int level) {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "session start " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session end " + context.getClass().getSimpleName());
    }

    public static void logEvent(String event) {
        Log.d(TAG, event);
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        Log.d(TAG, event + " " + parameters);
    }

    public static void onEvent(String event, Map<String, String> parameters) {
        logEvent(event, parameters);
    }

    public static void endTimedEvent(String event) {
        Log.d(TAG, "end " + event);
    }
}
