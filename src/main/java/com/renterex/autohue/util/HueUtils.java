/*
 * Stores and reads the Hue bridge username per bridge, keyed by bridge IP in its own shared
 * preferences file wrapped by TokenStore. Both methods lock on the class, so a read and a save in
 * one process never interleave.
 */
package com.renterex.autohue.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renterex.autohue.Objects.Constants;
import com.renterex.autohue.preferences.TokenStore;

public class HueUtils {

    private static final String BRIDGE_PREFS_KEY = "HUE_BRIDGE_PREFS_KEY";

    public synchronized static String getUsername(final Context context, String bridgeIp) {
        SharedPreferences sharedPreferences = new TokenStore(context, context.getSharedPreferences(BRIDGE_PREFS_KEY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE));
        // With nothing saved for this IP, the shared Constants.HUE_API_USERNAME is returned, so
        // callers always get a value.
        String username = sharedPreferences.getString(bridgeIp, Constants.HUE_API_USERNAME);
        // The bridge username grants access to the bridge, so its value is not logged
        Log.d("HueUtils", "Retrieved username");
        return username;
    }

    public synchronized static void saveUsername(final Context context, String bridgeIp, String username) {
        // Null or empty usernames are never written, so an earlier saved username for the bridge
        // stays in place.
        if (username != null && !username.equals("")) {
            SharedPreferences.Editor editor;
            editor = new TokenStore(context, context.getSharedPreferences(BRIDGE_PREFS_KEY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE)).edit();
            editor.putString(bridgeIp, username);
            // commit writes synchronously, so a getUsername right after this returns the new
            // value.
            editor.commit();
            Log.d("HueUtils", "Saved username");
        } else {
            Log.e("HueUtils", "Cannot set username to empty string!");
        }
    }
}
