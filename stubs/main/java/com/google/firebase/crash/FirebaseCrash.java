/*
 * Only logs at debug level; the real method keeps the message for the next crash report instead.
 */
package com.google.firebase.crash;

import android.util.Log;

/**
 * Stand-in for Firebase Crash Reporting (not served by the registry): only the member the app
 * calls. Messages are written to the log and go nowhere else.
 */
public class FirebaseCrash {

    public static void log(String message) {
        Log.d("FirebaseCrash", message);
    }
}
