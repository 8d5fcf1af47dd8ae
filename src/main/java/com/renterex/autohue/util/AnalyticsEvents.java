/*
 * Helpers that each log one fixed Firebase Analytics event with no parameters, recording when a
 * Hue or LIFX edit or state flow, legacy or current, is started; every call gets the Firebase
 * instance from the given context, so callers keep no state.
 */
package com.renterex.autohue.util;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsEvents {

    public static void startLegacyHueEdit(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("start_legacy_hue_edit", null);
    }

    public static void startHueEdit(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("start_hue_edit", null);
    }

    public static void startHueState(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("start_hue_state", null);
    }

    public static void startLegacyLifxEdit(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("start_legacy_lifx_edit", null);
    }

    public static void startLifxState(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("start_lifx_state", null);
    }

    public static void startLifxEdit(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("start_lifx_edit", null);
    }

}
