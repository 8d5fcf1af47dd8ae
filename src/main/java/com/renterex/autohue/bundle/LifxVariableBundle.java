/*
 * Builds and recognizes Lifx variable action Bundles: createLifxVariableBundle tags a new Bundle
 * with LIFX_VARIABLE_ACTION, and isLifxVariableBundle accepts one only when that tag, the unique
 * id and the version code key are all present.
 */
package com.renterex.autohue.bundle;

import android.os.Bundle;

public class LifxVariableBundle {

    /**
     * Creates a new Bundle with the required ACTION_TYPE key
     *
     * @return new Lifx Variable Bundle
     */
    public static Bundle createLifxVariableBundle() {
        Bundle newBundle = new Bundle();
        newBundle.putString("ACTION_TYPE:String", "LIFX_VARIABLE_ACTION");

        return newBundle;
    }

    public static boolean isLifxVariableBundle(Bundle bundle) {
        boolean isBundle = false;

        if (bundle != null) {
            if (bundle.containsKey("ACTION_TYPE:String")) {
                String action = bundle.getString("ACTION_TYPE:String");
                if (action.equals("LIFX_VARIABLE_ACTION")) {

                    // Key presence alone decides here; a null Bundle or any other action type
                    // leaves the result false.
                    if (bundle.containsKey("UNIQUE_ID:String") && bundle.containsKey("BUNDLE_VERSION_CODE:Int")) {
                        isBundle = true;
                    }
                }
            }
        }

        return isBundle;
    }
}
