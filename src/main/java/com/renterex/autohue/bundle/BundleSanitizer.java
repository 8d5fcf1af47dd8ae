package com.renterex.autohue.bundle;

import android.content.Intent;
import android.os.Bundle;

public final class BundleSanitizer {

    /**
     * Sanitize an Intent by checking if its Bundle is corrupt, and if yes, clear it.
     *
     * @param intent intent whose extras are checked
     * @return true if intent was corrupted
     */
    public static boolean clearIntentBundleIfCorrupt(Intent intent) {
        // A null intent counts as not corrupt, so callers get false for both a clean intent and no
        // intent.
        if (intent == null) return false;
        Bundle extras = intent.getExtras();
        return clearIfCorrupt(extras);
    }

    /**
     * Checks whether the Bundle can be read, as a precondition for using other methods in the Bundle class.
     *
     * @param data extras
     * @return true if extras were corrupted
     */
    public static boolean clearIfCorrupt(Bundle data) {
        boolean isCorrupt = false;
        if (data != null) {
            try {
                // containsKey makes the Bundle unparcel its contents, so a corrupt parcel throws
                // here; the return value itself is not needed.
                data.containsKey(null);
            } catch (Exception ex) { // including BadParcelableException
                data.clear();
                isCorrupt = true;
            }
        }
        return isCorrupt;
    }
}
