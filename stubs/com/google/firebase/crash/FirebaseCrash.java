/*
 * Stand-in for Firebase's crash-reporting service (com.google.firebase:firebase-crash), which is
 * not served here. It sends nothing anywhere: what the app reports goes to android.util.Log.
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    public static void logcat(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "Reported", throwable);
    }
}
