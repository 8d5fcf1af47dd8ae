/*
 * Recognizes a Tasker Bundle holding a Hue variable action by its HUE_VARIABLE_ACTION tag and
 * required keys, without creating one.
 */
package com.renterex.autohue.bundle;

import android.os.Bundle;

public class HueVariableBundle {

    public static boolean isHueVariableBundle(Bundle bundle) {
        boolean isBundle = false;

        if (bundle != null) {
            if (bundle.containsKey("ACTION_TYPE:String")) {
                String action = bundle.getString("ACTION_TYPE:String");
                if (action.equals("HUE_VARIABLE_ACTION")) {

                    // Only the presence of these four keys is checked, not their values, so a
                    // Bundle with the right tag but any key missing yields false.
                    if (bundle.containsKey("UNIQUE_ID:String") && bundle.containsKey("IP_ADDRESS:Int") && bundle.containsKey("BUNDLE_VERSION_CODE:Int") && bundle.containsKey("LIGHT_POSITION:String")) {
                        isBundle = true;
                    }
                }
            }
        }

        return isBundle;
    }
}
