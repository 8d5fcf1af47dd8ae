/*
 * Reads the LIFX token from the "TOKEN" preferences through TokenStore, returning an empty string
 * when none is stored.
 */
package com.renterex.autohue.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renterex.autohue.preferences.TokenStore;

public class LifxTokenStore {
    public static String getLifxToken(Context context) {
        SharedPreferences prefs = new TokenStore(context, context.getSharedPreferences("TOKEN", Context.MODE_PRIVATE));
        return prefs.getString("lifx_tok", "");
    }
}
