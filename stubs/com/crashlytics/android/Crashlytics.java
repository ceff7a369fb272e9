/*
 * Stand-in for Fabric Crashlytics' com.crashlytics.android.Crashlytics (not served here). Nothing
 * is reported anywhere: the calls only write to the Android log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }
}
