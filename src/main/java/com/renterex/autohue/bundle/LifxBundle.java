/*
 * Builds and recognizes Lifx action Bundles: createLifxBundle returns a Bundle tagged LIFX_ACTION,
 * and isLifxBundle accepts a Bundle only when that tag is present together with the selected light
 * name and version code keys.
 */
package com.renterex.autohue.bundle;

import android.os.Bundle;

public final class LifxBundle {

    /**
     * Creates a new Bundle with the required ACTION_TYPE key
     *
     * @return new Lifx Bundle
     */
    public static Bundle createLifxBundle() {
        Bundle newBundle = new Bundle();
        newBundle.putString("ACTION_TYPE:String", "LIFX_ACTION");

        return newBundle;
    }

    public static boolean isLifxBundle(Bundle bundle) {
        boolean isBundle = false;

        if (bundle != null) {
            if (bundle.containsKey("ACTION_TYPE:String")) {
                String action = bundle.getString("ACTION_TYPE:String");
                if (action.equals("LIFX_ACTION")) {
                    // A Bundle fresh from createLifxBundle fails this check until both keys are
                    // added.
                    if (bundle.containsKey("BUNDLE_SELECTED_LIGHT_NAME:String") && bundle.containsKey("BUNDLE_VERSION_CODE:Int")) {
                        isBundle = true;
                    }
                }
            }
        }

        return isBundle;
    }
}
