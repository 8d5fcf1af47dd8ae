package com.renterex.autohue.bundle;

import android.os.Bundle;
import android.text.TextUtils;

import android.util.Log;
import com.renterex.autohue.Objects.Constants;
import com.renterex.autohue.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Creates, validates and upgrades the Tasker Bundle that represents a single Hue command.
 */
public final class HueBundleManager {

    /**
     * Creates a new Bundle with the required ACTION_TYPE key
     *
     * @return new Hue Bundle
     */
    public static Bundle createHueBundle() {
        Bundle newBundle = new Bundle();
        newBundle.putString("ACTION_TYPE:String", "HUE_ACTION");

        return newBundle;
    }

    /**
     * Expects oldBundle to hold a LIGHT value that equals ALL_LIGHTS_GROUP or parses as an int;
     * the result goes into newBundle only.
     */
    private static void convertLightExtra(Bundle newBundle, Bundle oldBundle) {
        String lightValue = oldBundle.getString("com.renterex.autohue.extra.LIGHT");

        // ALL_LIGHTS_GROUP maps to an empty positions list plus the all-lights flag. Any other
        // value becomes a one-element JSON list, e.g. "3" gives "[3]".
        if (lightValue.equals(Integer.toString(Constants.ALL_LIGHTS_GROUP))) {
            newBundle.putString("com.renterex.autohue.extra.LIGHT_POSITIONS_LIST", "[]");
            newBundle.putBoolean("ALL_LIGHTS_SELECTED:Boolean", true);
        } else {
            ArrayList<Integer> positionArrayList = new ArrayList<>();
            positionArrayList.add(Integer.parseInt(lightValue));
            newBundle.putString("com.renterex.autohue.extra.LIGHT_POSITIONS_LIST", NetworkUtils.getGson().toJson(positionArrayList));
        }
    }

    /**
     * This method performs six checks to see if a bundle is actually valid and contains all required keys
     * It also performs an upgrade of the Bundle to the newest version if possible
     * <p>
     * Checking if:
     * - Bundle != null
     * - Bundle's ACTION_TYPE, if present, is not another action type
     * - Bundle contains version code
     * - Bundle is up to date, if not, tried automatic upgrade
     * - Bundle contains minimum required extras
     * - Bundle contains Bridge IP
     *
     * @param bundle
     * @return true if bundle is valid Hue Bundle, else false
     */
    public static boolean isValidHueBundle(Bundle bundle) {
        // Starts false, so every path that does not reach the IP check reports an invalid bundle.
        boolean isValid = false;

        if (bundle != null) {

            if (bundle.containsKey("ACTION_TYPE:String")) { // Check ACTION_TYPE if exists, ensure valid bundle
                String action = bundle.getString("ACTION_TYPE:String");
                // Other action types are rejected here, before upgradeBundle, which clears and
                // rebuilds the bundle it is given.
                if (action.equals("LIFX_ACTION")) {
                    Log.d("AutoHue", "Not a Hue but a Lifx Bundle detected.");
                    return isValid;
                } else if (action.equals("HUE_VARIABLE_ACTION")) {
                    Log.d("AutoHue", "Not a Hue but a Hue Variable Bundle detected.");
                    return isValid;
                } else if (action.equals("LIFX_VARIABLE_ACTION")) {
                    Log.d("AutoHue", "Not a Hue but a LIFX Variable Bundle detected.");
                    return isValid;
                }
            }

            //Check if the bundle has a version code
            if (bundle.containsKey("com.renterex.AutoHue.extra.INT_VERSION_CODE")) {
                // upgradeBundle changes this bundle in place; when it returns false, the bundle
                // may already have lost keys.
                if (upgradeBundle(bundle)) {
                    // Check bundle required keys: BRIDGE_IP, JSON, COMMAND_ID, LIGHT_NAME, LIGHT_POSITIONS
                    if (bundle.containsKey("com.renterex.autohue.extra.IPADDRESS") &&
                            bundle.containsKey("com.renterex.autohue.extra.JSON_COMMAND") &&
                            bundle.containsKey("com.renterex.autohue.extra.COMMAND_ID") &&
                            bundle.containsKey("com.renterex.autohue.extra.LIGHT_NAME") &&
                            bundle.containsKey("com.renterex.autohue.extra.LIGHT_POSITIONS_LIST")) {

                        // check if replacable keys exists, otherwise fill with jsonCommand
                        if (!bundle.containsKey("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS")) {
                            // Default is set before the IP check, so the bundle is also changed
                            // when it turns out invalid.
                            bundle.putString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS", "com.renterex.autohue.extra.JSON_COMMAND");
                        }

                        // Check if bridge IP is empty
                        if (!TextUtils.isEmpty(bundle.getString("com.renterex.autohue.extra.IPADDRESS"))) {
                            isValid = true;

                            // add all-lights-selected boolean
                            if (!bundle.containsKey("ALL_LIGHTS_SELECTED:Boolean")) {
                                // Only added once the bundle is valid; an existing value is kept.
                                bundle.putBoolean("ALL_LIGHTS_SELECTED:Boolean", false);
                            }
                        }
                    }
                } else {
                    Log.i("HueBundleManager", "Bundle not compatible, reconfigure within Tasker");
                }
            }
        }

        return isValid;
    }

    /*
     * Upgrades bundle from previous version to newest version if possible.
     * If the bundle cannot be upgraded, it is left partially filled and false is returned.
     *
     * @param bundle Tasker bundle to be upgraded
     */
    private static boolean upgradeBundle(Bundle bundle) {
        final String TAG_LOCAL = "HueBundleManager";

        // Bundles at version 100 or above return true unchanged. getInt gives 0 for a value of
        // another type, which then goes through the upgrade.
        int currentVersion = 100;
        int bundleVersionCode = bundle.getInt("com.renterex.AutoHue.extra.INT_VERSION_CODE");

        if (bundleVersionCode >= currentVersion) {
            Log.d(TAG_LOCAL, "Bundle already up to date");
            return true;
        }

        // Bundle.clone copies the map but not the values; the copy is needed because the original
        // is cleared next and all old values are read from the copy.
        Bundle oldBundle = (Bundle) bundle.clone(); // clone bundle because of reference;
        Log.d(TAG_LOCAL, "Bundle to be converted: " + oldBundle.toString());

        // From here on, each return false leaves only the keys copied so far.
        bundle.clear();

        // version code: the upgraded bundle is current, so a later check does not upgrade it again
        if (oldBundle.containsKey("com.renterex.AutoHue.extra.INT_VERSION_CODE")) {
            bundle.putInt("com.renterex.AutoHue.extra.INT_VERSION_CODE", currentVersion);
        } else {
            return false;
        }

        // ip address
        if (oldBundle.containsKey("com.renterex.autohue.extra.IPADDRESS")) {
            bundle.putString("com.renterex.autohue.extra.IPADDRESS", oldBundle.getString("com.renterex.autohue.extra.IPADDRESS"));
        } else {
            return false;
        }

        // command id
        if (oldBundle.containsKey("com.renterex.autohue.extra.COMMAND_ID")) {
            bundle.putInt("com.renterex.autohue.extra.COMMAND_ID", oldBundle.getInt("com.renterex.autohue.extra.COMMAND_ID"));
        } else {
            return false;
        }

        // light name
        if (oldBundle.containsKey("com.renterex.autohue.extra.LIGHT_NAME")) {
            bundle.putString("com.renterex.autohue.extra.LIGHT_NAME", oldBundle.getString("com.renterex.autohue.extra.LIGHT_NAME"));
        } else {
            return false;
        }

        // light positions
        if (oldBundle.containsKey("com.renterex.autohue.extra.LIGHT_GROUP")) {
            String lightGroup = oldBundle.getString("com.renterex.autohue.extra.LIGHT_GROUP");
            // light group custom
            if (lightGroup.equals(Integer.toString(Constants.CUSTOM_LIGHTS_GROUP))) {
                if (oldBundle.containsKey("com.renterex.autohue.extra.LIGHTS_LIST")) {
                    Gson gson = NetworkUtils.getGson();
                    ArrayList<Integer> lightsPositionsOld =
                            gson.fromJson(oldBundle.getString("com.renterex.autohue.extra.LIGHTS_LIST"),
                                    new TypeToken<ArrayList<Integer>>() {
                                    }.getType());

                    ArrayList<Integer> lightsPositionsAdjusted = new ArrayList<>();
                    for (Integer pos : lightsPositionsOld) {
                        lightsPositionsAdjusted.add(pos + 1);
                    }

                    bundle.putString("com.renterex.autohue.extra.LIGHT_POSITIONS_LIST", gson.toJson(lightsPositionsAdjusted));
                } else {
                    return false;
                }

                // any other light group
            } else {
                // check if LIGHT is set, which will be put in a arraylist
                if (oldBundle.containsKey("com.renterex.autohue.extra.LIGHT")) {
                    convertLightExtra(bundle, oldBundle);
                } else {
                    return false;
                }
            }
        } else {
            // check if LIGHT is set, which will be put in a arraylist
            if (oldBundle.containsKey("com.renterex.autohue.extra.LIGHT")) {
                convertLightExtra(bundle, oldBundle);
            } else {
                return false;
            }
        }

        // jsonCommand
        if (oldBundle.containsKey("com.renterex.autohue.extra.JSON_COMMAND")) {
            bundle.putString("com.renterex.autohue.extra.JSON_COMMAND", oldBundle.getString("com.renterex.autohue.extra.JSON_COMMAND"));
        } else {
            return false;
        }

        // uniqueIds
        if (oldBundle.containsKey("LIGHT_UNIQUE_IDS:ArrayList<String>")) {
            // Unique ids are optional and stored as a string; the default is an empty JSON list.
            bundle.putString("LIGHT_UNIQUE_IDS:ArrayList<String>", oldBundle.getString("LIGHT_UNIQUE_IDS:ArrayList<String>"));
        } else {
            bundle.putString("LIGHT_UNIQUE_IDS:ArrayList<String>", "[]");
        }

        // action type
        if (oldBundle.containsKey("ACTION_TYPE:String")) {
            bundle.putString("ACTION_TYPE:String", oldBundle.getString("ACTION_TYPE:String"));
        } else {
            bundle.putString("ACTION_TYPE:String", "HUE_ACTION");
        }

        // extra variable replacable keys
        if (!oldBundle.containsKey("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS")) {
            bundle.putString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS", "com.renterex.autohue.extra.JSON_COMMAND");
        } else {
            bundle.putString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS", oldBundle.getString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS"));
        }

        Log.d(TAG_LOCAL, "%% TASKER BUNDLE SUCCESSFULLY UPDATED TO NEWEST VERSION %%");
        return true;
    }
}
