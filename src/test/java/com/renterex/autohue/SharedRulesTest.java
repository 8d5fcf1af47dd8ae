/*
 * Runs under Robolectric, so Android's own Bundle, Parcel and Intent classes back every check.
 * Each test builds bundles by hand with the exact key strings the app stores. It passes them to
 * the app's validators and recognisers, then asserts both the verdict and the keys those calls
 * write back, because validation upgrades old bundles in place. The last two tests feed literal
 * bridge replies and LIFX light JSON through the app's shared Gson instance. Each test builds its
 * own data, so they can run in any order.
 */
package com.renterex.autohue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.reflect.TypeToken;
import com.renterex.autohue.Objects.AuthorizationResponse;
import com.renterex.autohue.Objects.Constants;
import com.renterex.autohue.Objects.LifxGroup;
import com.renterex.autohue.Objects.LifxState;
import com.renterex.autohue.Receivers.ActionType;
import com.renterex.autohue.bundle.BundleSanitizer;
import com.renterex.autohue.bundle.HueBundleManager;
import com.renterex.autohue.bundle.HueVariableBundle;
import com.renterex.autohue.bundle.LifxBundle;
import com.renterex.autohue.bundle.LifxVariableBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the shared pieces: bundle validation and upgrade, bundle recognition, action type
 * labels, the bridge authorisation checks and the LIFX light list.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    /**
     * Prefix of the plug-in's extra keys; the version key below does not share it and is written
     * out in full.
     */
    private static final String EXTRA = "com.renterex.autohue.extra.";
    private static final String VERSION = "com.renterex.AutoHue.extra.INT_VERSION_CODE";
    /**
     * Tasker's key for the extras it should fill variables into; a valid Hue bundle is expected to
     * list only the JSON command key here.
     */
    private static final String REPLACE_KEYS = "net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS";

    /**
     * Adds an address, a command, a command id and a light name to the app's fresh Hue bundle, but
     * no light selection, so each case adds the selection keys it tests. Callers pass 187 where no
     * upgrade is expected and 50 or 99 where the assertions show one.
     */
    private static Bundle hueBundle(int version) {
        Bundle b = HueBundleManager.createHueBundle();
        b.putInt(VERSION, version);
        b.putString(EXTRA + "IPADDRESS", "127.0.0.1:8080");
        b.putString(EXTRA + "JSON_COMMAND", "{\"on\":true}");
        b.putInt(EXTRA + "COMMAND_ID", 1);
        b.putString(EXTRA + "LIGHT_NAME", "Lamp");
        return b;
    }

    @Test
    public void currentHueBundleIsValidatedAndCompleted() {
        // A complete bundle validates, and validation also writes the replace-keys entry and an
        // all-lights flag into it.
        Bundle valid = hueBundle(187);
        valid.putString(EXTRA + "LIGHT_POSITIONS_LIST", "[2]");
        assertTrue(HueBundleManager.isValidHueBundle(valid));
        assertEquals(EXTRA + "JSON_COMMAND", valid.getString(REPLACE_KEYS));
        // The default of true means a false result can only come from a flag stored in the bundle.
        assertFalse(valid.getBoolean("ALL_LIGHTS_SELECTED:Boolean", true));

        Bundle noIp = hueBundle(187);
        noIp.putString(EXTRA + "LIGHT_POSITIONS_LIST", "[2]");
        // An empty address counts as missing.
        noIp.putString(EXTRA + "IPADDRESS", "");
        assertFalse(HueBundleManager.isValidHueBundle(noIp));

        Bundle noVersion = hueBundle(187);
        noVersion.putString(EXTRA + "LIGHT_POSITIONS_LIST", "[2]");
        // Everything else is present, so the missing version key alone causes the rejection.
        noVersion.remove(VERSION);
        assertFalse(HueBundleManager.isValidHueBundle(noVersion));

        Bundle lifx = hueBundle(187);
        lifx.putString(EXTRA + "LIGHT_POSITIONS_LIST", "[2]");
        // The action type is part of the check: a Hue-shaped bundle marked as LIFX fails, and null
        // fails without throwing.
        lifx.putString("ACTION_TYPE:String", "LIFX_ACTION");
        assertFalse(HueBundleManager.isValidHueBundle(lifx));
        assertFalse(HueBundleManager.isValidHueBundle(null));
    }

    @Test
    public void oldHueBundleIsUpgradedOrRejected() {
        // custom group: the zero-based light list becomes one-based positions
        Bundle custom = hueBundle(50);
        custom.putString(EXTRA + "LIGHT_GROUP", String.valueOf(Constants.CUSTOM_LIGHTS_GROUP));
        custom.putString(EXTRA + "LIGHTS_LIST", "[0,2]");
        assertTrue(HueBundleManager.isValidHueBundle(custom));
        // Worked case: each zero-based index gets one added, so [0,2] becomes [1,3].
        assertEquals("[1,3]", custom.getString(EXTRA + "LIGHT_POSITIONS_LIST"));
        // The upgrade also adds an empty unique-id list and a Hue action type and drops the old
        // list key, so the bundle then has the current shape.
        assertEquals("[]", custom.getString("LIGHT_UNIQUE_IDS:ArrayList<String>"));
        assertEquals("HUE_ACTION", custom.getString("ACTION_TYPE:String"));
        assertFalse(custom.containsKey(EXTRA + "LIGHTS_LIST"));

        // one light keeps its position; the all-lights group becomes the all-lights flag
        Bundle single = hueBundle(99);
        // Unlike the group list, the single LIGHT value gets no offset: "3" gives [3].
        single.putString(EXTRA + "LIGHT", "3");
        assertTrue(HueBundleManager.isValidHueBundle(single));
        assertEquals("[3]", single.getString(EXTRA + "LIGHT_POSITIONS_LIST"));
        // checked again (e.g. when fired), the upgraded bundle stays as it is
        assertTrue(HueBundleManager.isValidHueBundle(single));
        assertEquals("[3]", single.getString(EXTRA + "LIGHT_POSITIONS_LIST"));
        // A single light leaves the all-lights flag false.
        assertFalse(single.getBoolean("ALL_LIGHTS_SELECTED:Boolean"));

        Bundle all = hueBundle(99);
        all.putString(EXTRA + "LIGHT", String.valueOf(Constants.ALL_LIGHTS_GROUP));
        // For the all-lights group, the flag carries the selection and the position list stays
        // empty.
        assertTrue(HueBundleManager.isValidHueBundle(all));
        assertEquals("[]", all.getString(EXTRA + "LIGHT_POSITIONS_LIST"));
        assertTrue(all.getBoolean("ALL_LIGHTS_SELECTED:Boolean"));

        // a custom group without its list, or no light at all, cannot be upgraded
        Bundle noList = hueBundle(50);
        noList.putString(EXTRA + "LIGHT_GROUP", String.valueOf(Constants.CUSTOM_LIGHTS_GROUP));
        assertFalse(HueBundleManager.isValidHueBundle(noList));
        // hueBundle(50) alone has neither a group nor a LIGHT key.
        assertFalse(HueBundleManager.isValidHueBundle(hueBundle(50)));
    }

    /** A parcelled bundle whose one entry has an unknown value type. */
    static Bundle corruptBundle() {
        // Builds the bytes readBundle expects: a payload length, the magic marker, and then a map
        // payload of an entry count, a key and a value-type tag that matches no known type. The
        // bundle therefore fails once its contents are read.
        Parcel payload = Parcel.obtain();
        payload.writeInt(1);
        payload.writeString("key");
        payload.writeInt(-9999);
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(payload.dataSize());
        parcel.writeInt(0x4C444E42); // 'BNDL'
        parcel.appendFrom(payload, 0, payload.dataSize());
        // Rewinds, so readBundle starts at the length written first.
        parcel.setDataPosition(0);
        Bundle corrupt = parcel.readBundle();
        payload.recycle();
        parcel.recycle();
        return corrupt;
    }

    @Test
    public void corruptBundleIsCaughtAndCleared() {
        Bundle corrupt = corruptBundle();

        // replaceExtras puts the corrupt entries in the intent, so the intent-level check can find
        // them.
        Intent intent = new Intent().replaceExtras(corrupt);
        assertTrue(BundleSanitizer.clearIntentBundleIfCorrupt(intent));
        // Called directly on the bundle, the check reports corruption and empties it.
        assertTrue(BundleSanitizer.clearIfCorrupt(corrupt));
        assertTrue(corrupt.isEmpty());

        // A sound bundle reports false, and so does a null intent, without throwing.
        assertFalse(BundleSanitizer.clearIntentBundleIfCorrupt(new Intent().putExtras(hueBundle(187))));
        assertFalse(BundleSanitizer.clearIntentBundleIfCorrupt(null));
    }

    @Test
    public void bundlesAreRecognisedByTypeAndKeys() {
        Bundle lifx = LifxBundle.createLifxBundle();
        lifx.putString("BUNDLE_SELECTED_LIGHT_NAME:String", "Lamp");
        // A fresh LIFX bundle with a light name is not recognised until the version code is added.
        assertFalse(LifxBundle.isLifxBundle(lifx));
        lifx.putInt("BUNDLE_VERSION_CODE:Int", 187);
        assertTrue(LifxBundle.isLifxBundle(lifx));

        Bundle hueVar = new Bundle();
        hueVar.putString("ACTION_TYPE:String", "HUE_VARIABLE_ACTION");
        hueVar.putString("UNIQUE_ID:String", "00:17:88:01");
        hueVar.putInt("BUNDLE_VERSION_CODE:Int", 187);
        hueVar.putString("LIGHT_POSITION:String", "1");
        assertFalse(HueVariableBundle.isHueVariableBundle(hueVar));
        // The key is used exactly as the app spells it, with an :Int suffix on a string value;
        // without it the Hue variable check fails.
        hueVar.putString("IP_ADDRESS:Int", "127.0.0.1");
        assertTrue(HueVariableBundle.isHueVariableBundle(hueVar));

        Bundle lifxVar = LifxVariableBundle.createLifxVariableBundle();
        lifxVar.putInt("BUNDLE_VERSION_CODE:Int", 187);
        // Here the unique id is the missing piece.
        assertFalse(LifxVariableBundle.isLifxVariableBundle(lifxVar));
        lifxVar.putString("UNIQUE_ID:String", "d073d5000001");
        assertTrue(LifxVariableBundle.isLifxVariableBundle(lifxVar));

        // the same keys under another action type are not recognised
        lifxVar.putString("ACTION_TYPE:String", "LIFX_ACTION");
        // The recognisers also compare the action type, so changing only that entry makes the
        // check fail.
        assertFalse(LifxVariableBundle.isLifxVariableBundle(lifxVar));
        hueVar.putString("ACTION_TYPE:String", "LIFX_VARIABLE_ACTION");
        assertFalse(HueVariableBundle.isHueVariableBundle(hueVar));
        assertFalse(LifxBundle.isLifxBundle(null));
    }

    @Test
    public void actionTypeLabelsMatchStoredBundles() {
        String[] labels = {"HUE_ACTION", "HUE_2.0_ACTION", "LIFX_2.0_ACTION", "HUE_2.0_STATE_ACTION",
                "HUE_2.0_BRIDGE_STATE_ACTION", "LIFX_ACTION", "HUE_VARIABLE_ACTION", "LIFX_VARIABLE_ACTION"};
        // Every stored label must map back to a constant with the same label string, including
        // labels with dots and digits.
        for (String label : labels) {
            assertEquals(label, ActionType.fromActionType(label).label);
        }
        // The action-type string each bundle factory writes maps to the matching constant.
        assertEquals(ActionType.LegacyHueAction,
                ActionType.fromActionType(HueBundleManager.createHueBundle().getString("ACTION_TYPE:String")));
        assertEquals(ActionType.LegacyLifxAction,
                ActionType.fromActionType(LifxBundle.createLifxBundle().getString("ACTION_TYPE:String")));
        assertEquals(ActionType.LifxVariableAction,
                ActionType.fromActionType(LifxVariableBundle.createLifxVariableBundle().getString("ACTION_TYPE:String")));
        // Matching is case-sensitive, and unknown or null input gives null rather than an
        // exception.
        assertNull(ActionType.fromActionType("hue_action"));
        assertNull(ActionType.fromActionType(null));
    }

    @Test
    public void bridgeRepliesAreCheckedForAuthorisation() {
        // Only error type 1 counts as unauthorised, whether the reply is one object or an array.
        // Another error type (7) and a success array both count as authorised.
        assertFalse(Constants.isAuthorized("{\"error\":{\"type\":1,\"address\":\"/lights\",\"description\":\"unauthorized user\"}}"));
        assertFalse(Constants.isAuthorized("[{\"error\":{\"type\":1,\"address\":\"/\",\"description\":\"unauthorized user\"}}]"));
        assertTrue(Constants.isAuthorized("{\"error\":{\"type\":7}}"));
        assertTrue(Constants.isAuthorized("[{\"success\":{\"/lights/1/state/on\":true}}]"));

        // A link reply counts as authorised only when its success part holds a non-empty username,
        // so an empty name fails and so does the 101 error.
        AuthorizationResponse linked = AutoHueApplication.getGson().fromJson(
                "{\"success\":{\"username\":\"abc123\"}}", AuthorizationResponse.class);
        assertTrue(linked.isAuthorized());
        assertEquals("abc123", linked.getSuccess().getUsername());
        assertFalse(AutoHueApplication.getGson().fromJson(
                "{\"success\":{\"username\":\"\"}}", AuthorizationResponse.class).isAuthorized());
        assertFalse(AutoHueApplication.getGson().fromJson(
                "{\"error\":{\"type\":101,\"description\":\"link button not pressed\"}}", AuthorizationResponse.class).isAuthorized());
    }

    @Test
    public void lifxLightListParses() {
        // Two lights in one group and location. The second has no product object, so parsing must
        // accept a missing optional object.
        String json = "[{\"id\":\"d073d5000001\",\"uuid\":\"02b4f2d6-1\",\"label\":\"Lamp\",\"connected\":true,"
                + "\"power\":\"on\",\"color\":{\"hue\":120.5,\"saturation\":1.0,\"kelvin\":3500},\"brightness\":0.5,"
                + "\"group\":{\"id\":\"g1\",\"name\":\"Living\"},\"location\":{\"id\":\"l1\",\"name\":\"Home\"},"
                + "\"product\":{\"name\":\"Color 1000\",\"company\":\"LIFX\",\"capabilities\":{\"has_color\":true}},"
                + "\"last_seen\":\"2024-05-01T10:00:00Z\",\"seconds_since_seen\":2.5},"
                + "{\"id\":\"d073d5000002\",\"uuid\":\"02b4f2d6-2\",\"label\":\"Strip\",\"connected\":false,"
                + "\"power\":\"off\",\"color\":{\"hue\":0,\"saturation\":0,\"kelvin\":2700},\"brightness\":1,"
                + "\"group\":{\"id\":\"g1\",\"name\":\"Living\"},\"location\":{\"id\":\"l1\",\"name\":\"Home\"},"
                + "\"last_seen\":\"2024-05-01T09:00:00Z\",\"seconds_since_seen\":3600}]";
        // The anonymous TypeToken subclass captures the generic List<LifxState> type for Gson.
        List<LifxState> lights = AutoHueApplication.getGson().fromJson(json,
                new TypeToken<List<LifxState>>() {
                }.getType());

        assertEquals(2, lights.size());
        LifxState lamp = lights.get(0);
        assertEquals("d073d5000001", lamp.getId());
        assertEquals("Living", lamp.getGroup().getName());
        assertEquals("l1", lamp.getLocation().getId());
        assertEquals("Home", lamp.getLocation().getName());
        // kelvin is read as an Integer, hence the boxed expected value.
        assertEquals(Integer.valueOf(3500), lamp.getColor().getKelvin());
        // snake_case JSON names such as seconds_since_seen reach camelCase getters.
        assertEquals(2.5, lamp.getSecondsSinceSeen(), 0);
        assertEquals("2024-05-01T10:00:00Z", lamp.getLastSeen());
        assertFalse(lights.get(1).getConnected());

        // both lights sit in one group: a set of their groups holds it once
        HashSet<LifxGroup> groups = new HashSet<>();
        for (LifxState light : lights) {
            groups.add(light.getGroup());
        }
        // The two group objects are parsed separately but hold equal contents, so a size of one
        // requires LifxGroup to compare by value in equals and hashCode.
        assertEquals(1, groups.size());
    }
}
