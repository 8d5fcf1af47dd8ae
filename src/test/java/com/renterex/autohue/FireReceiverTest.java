package com.renterex.autohue;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.renterex.autohue.Activities.lifx.LifxCommand;
import com.renterex.autohue.Objects.HueActionConfig;
import com.renterex.autohue.Objects.HueStateConfig;
import com.renterex.autohue.Objects.LifxActionConfig;
import com.renterex.autohue.Objects.LifxConfig;
import com.renterex.autohue.Receivers.FireReceiver;
import com.renterex.autohue.bundle.LifxBundle;
import com.renterex.autohue.bundle.LifxVariableBundle;
import com.renterex.autohue.db.Bridge;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.LifxCloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stored bundles, shaped as their screens write them, fired at FireReceiver as the
 * host does, against the stand-in Hue bridge and LIFX cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class FireReceiverTest {

    private static final String EXTRA = "com.renterex.autohue.extra.";
    private static final String VERSION = "com.renterex.AutoHue.extra.INT_VERSION_CODE";
    private static final String LAMP_1 = "00:17:88:01:00:00:00:01-0b";
    private static final String LIFX_1 = "d073d5000001";

    private Bridge bridge;

    @BeforeClass
    public static void standIns() throws Exception {
        HostExample.startStandIns(0, 0);
    }

    @Before
    public void setUp() {
        bridge = HostExample.exampleSetup();
        for (String id : new String[] {"1", "2"}) {
            HostExample.hue.lightState(id).addProperty("on", true);
            HostExample.hue.lightState(id).addProperty("bri", 254);
            HostExample.lifx.light("d073d500000" + id).addProperty("power", "on");
        }
    }

    // ---- HUE_ACTION (legacy editor) ----

    /** EditActivity.buildResultBundle */
    private Bundle legacyHueBundle(int commandId, String json, String positions, boolean all) {
        Bundle b = new Bundle();
        b.putString("ACTION_TYPE:String", "HUE_ACTION");
        b.putInt(VERSION, 187);
        b.putString(EXTRA + "IPADDRESS", HostExample.bridgeAddress());
        b.putInt(EXTRA + "COMMAND_ID", commandId);
        b.putString(EXTRA + "JSON_COMMAND", json);
        b.putString(EXTRA + "LIGHT_NAME", "Lamp 1");
        b.putBoolean("ALL_LIGHTS_SELECTED:Boolean", all);
        b.putString("LIGHT_UNIQUE_IDS:ArrayList<String>", "[\"" + LAMP_1 + "\"]");
        b.putString(EXTRA + "LIGHT_POSITIONS_LIST", positions);
        b.putString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS", EXTRA + "JSON_COMMAND");
        return b;
    }

    @Test
    public void legacyHueActionSwitchesTogglesAndReachesAllLights() throws Exception {
        assertEquals(-1, code(HostExample.fire(legacyHueBundle(4, "{\"on\":false}", "[1]", false))));
        awaitOn("1", false);
        assertEquals(true, on("2"));

        // toggle reads the light's state first: off now, so it goes on
        assertEquals(-1, code(HostExample.fire(legacyHueBundle(13, "{\"on\":\"toggle\"}", "[1]", false))));
        awaitOn("1", true);

        // all lights: groups/0/action
        assertEquals(-1, code(HostExample.fire(legacyHueBundle(1, "{\"on\":false,\"bri\":10}", "[]", true))));
        awaitOn("1", false);
        awaitOn("2", false);
        assertEquals(10, HostExample.hue.lightState("2").get("bri").getAsInt());
    }

    // ---- HUE_2.0_ACTION ----

    /** HueEditActivity.buildResultIntent */
    private Bundle hueActionBundle(Bridge target, List<String> lights, List<String> groups, String json) {
        Bundle b = new Bundle();
        b.putString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS", "ACTION_EXTRA");
        b.putString("ACTION_TYPE:String", "HUE_2.0_ACTION");
        b.putString("HUE_2.0_UI_STATE_JSON", "{}");
        b.putString("ACTION_EXTRA", AutoHueApplication.getGson().toJson(new HueActionConfig(target, lights, groups, json)));
        b.putInt(VERSION, 187);
        return b;
    }

    @Test
    public void hueActionSetsLightsOrGroupsAndReportsVariables() throws Exception {
        String json = "{\"on\":false,\"bri\":100}";
        Intent done = HostExample.fire(hueActionBundle(bridge, Arrays.asList("2"), Collections.<String>emptyList(), json));
        assertEquals(-1, code(done));
        assertEquals(false, on("2"));
        assertEquals(100, HostExample.hue.lightState("2").get("bri").getAsInt());
        assertEquals(true, on("1"));
        Bundle vars = vars(done);
        assertEquals(json, vars.getString("%hue_command"));
        assertEquals("001788FFFE000001", vars.getString("%hue_bridge_id"));
        assertEquals(HostExample.bridgeAddress(), vars.getString("%hue_bridge_ip"));
        assertEquals("1", vars.getString("%hue_nr_lights"));
        assertEquals("0", vars.getString("%hue_nr_groups"));
        assertEquals(Arrays.asList("2"), vars.getStringArrayList("%hue_lights"));
        assertTrue(vars.getStringArrayList("%hue_response").get(0).contains("\"success\":{\"/lights/2/state/on\":false}"));

        // no lights selected: the groups get the command
        done = HostExample.fire(hueActionBundle(bridge, Collections.<String>emptyList(), Arrays.asList("1"), "{\"on\":false}"));
        assertEquals(-1, code(done));
        assertEquals(false, on("1"));
        assertTrue(vars(done).getStringArrayList("%hue_response").get(0).contains("/groups/1/action/on"));
    }

    @Test
    public void hueActionErrorsGiveCodeTwoAndHueError() throws Exception {
        // the bridge answers with an error array
        Intent done = HostExample.fire(hueActionBundle(bridge, Arrays.asList("9"), Collections.<String>emptyList(), "{\"on\":true}"));
        assertEquals(2, code(done));
        assertEquals("resource, /lights/9, not available", vars(done).getString("%hue_error"));

        // no bridge at the address
        Bridge gone = new Bridge("127.0.0.1:1", "autohueuser", "001788FFFE000001");
        done = HostExample.fire(hueActionBundle(gone, Arrays.asList("1"), Collections.<String>emptyList(), "{\"on\":true}"));
        assertEquals(2, code(done));
        assertTrue(vars(done).getString("%hue_error").contains("ConnectException"));
        assertEquals("127.0.0.1:1", vars(done).getString("%hue_bridge_ip"));
    }

    // ---- HUE_2.0_STATE_ACTION ----

    /** HueStateActivity.buildResultIntent */
    private Bundle hueStateBundle(String position, String uniqueId) {
        Bundle b = new Bundle();
        b.putString("ACTION_TYPE:String", "HUE_2.0_STATE_ACTION");
        b.putString("ACTION_EXTRA", AutoHueApplication.getGson().toJson(new HueStateConfig(bridge, position, uniqueId)));
        b.putInt(VERSION, 187);
        return b;
    }

    @Test
    public void hueStateReportsTheLightsValues() throws Exception {
        HostExample.hue.lightState("2").addProperty("on", false);
        HostExample.hue.lightState("2").addProperty("bri", 77);
        Intent done = HostExample.fire(hueStateBundle("2", "00:17:88:01:00:00:00:02-0b"));
        assertEquals(-1, code(done));
        Bundle vars = vars(done);
        assertEquals("2", vars.getString("%hue_light_position"));
        assertEquals("Lamp 2", vars.getString("%hue_name"));
        assertEquals("Extended color light", vars.getString("%hue_type"));
        assertEquals("LCT001", vars.getString("%hue_modelid"));
        assertEquals("00:17:88:01:00:00:00:02-0b", vars.getString("%hue_uniqueid"));
        assertEquals("false", vars.getString("%hue_on"));
        assertEquals("true", vars.getString("%hue_on_inverted"));
        assertEquals("77", vars.getString("%hue_bri"));
        assertEquals("8000", vars.getString("%hue_hue"));
        assertEquals("ct", vars.getString("%hue_colormode"));
        assertEquals("true", vars.getString("%hue_reachable"));

        // a light the bridge no longer has
        done = HostExample.fire(hueStateBundle("7", "00:00:00:00:00:00:00:07-0b"));
        assertEquals(2, code(done));
        assertTrue(vars(done).getString("%hue_error").startsWith("InvalidParameterException: Light with id: 00:00:00:00:00:00:00:07-0b not found"));
        assertEquals("00:00:00:00:00:00:00:07-0b", vars(done).getString("%hue_light_id"));
    }

    // ---- HUE_2.0_BRIDGE_STATE_ACTION ----

    /** HueBridgeStateActivity.createResultIntent */
    private static Bundle bridgeStateBundle(Bridge target) {
        Bundle b = new Bundle();
        b.putString("ACTION_TYPE:String", "HUE_2.0_BRIDGE_STATE_ACTION");
        b.putString("ACTION_EXTRA", AutoHueApplication.getGson().toJson(target));
        b.putInt(VERSION, 187);
        return b;
    }

    @Test
    public void bridgeStateReportsCountsAndNames() throws Exception {
        HostExample.hue.lightState("1").addProperty("on", false);
        Intent done = HostExample.fire(bridgeStateBundle(bridge));
        assertEquals(-1, code(done));
        Bundle vars = vars(done);
        assertEquals("2", vars.getString("%hue_bridge_light_count"));
        assertEquals(Arrays.asList("Lamp 1", "Lamp 2"), vars.getStringArrayList("%hue_bridge_light_name"));
        assertEquals(Arrays.asList("1", "2"), vars.getStringArrayList("%hue_bridge_light_position"));
        assertTrue(vars.getStringArrayList("%hue_bridge_light_state").get(0).contains("\"on\":false"));
        assertEquals("1", vars.getString("%hue_bridge_group_count"));
        assertEquals(Arrays.asList("Living room"), vars.getStringArrayList("%hue_bridge_group_name"));
        assertEquals(Arrays.asList("1"), vars.getStringArrayList("%hue_bridge_group_position"));
        assertTrue(vars.getString("%hue_bridge_config").contains("001788FFFE000001"));
        assertTrue(vars.getString("%hue_bridge_json_response").contains("\"lights\""));

        // a user the bridge does not know: its error array is no datastore
        done = HostExample.fire(bridgeStateBundle(new Bridge(HostExample.bridgeAddress(), "stranger", "001788FFFE000001")));
        assertEquals(2, code(done));
        assertTrue(vars(done).getString("%hue_error").startsWith("JsonSyntaxException"));
    }

    // ---- LIFX_2.0_ACTION ----

    /** LifxEditActivity.buildResultBundle */
    private static Bundle lifxActionBundle(String token, LifxCommand mode, List<String> lights, List<String> groups, String json) {
        Bundle b = new Bundle();
        b.putString("ACTION_TYPE:String", "LIFX_2.0_ACTION");
        b.putInt("BUNDLE_VERSION_CODE:Int", 187);
        b.putString("ACTION_EXTRA", AutoHueApplication.getGson().toJson(new LifxActionConfig(token, mode, lights, groups, json)));
        b.putString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS", "ACTION_EXTRA");
        return b;
    }

    @Test
    public void lifxActionReachesTheCloudInEachMode() throws Exception {
        List<String> none = Collections.emptyList();
        String state = "{\"power\":\"off\",\"color\":\"#0000ff\",\"brightness\":0.3,\"duration\":1.0}";
        Intent done = HostExample.fire(lifxActionBundle(HostExample.LIFX_TOKEN, LifxCommand.STATE, Arrays.asList(LIFX_1), none, state));
        assertEquals(-1, code(done));
        JsonObject lamp = HostExample.lifx.light(LIFX_1);
        assertEquals("off", lamp.get("power").getAsString());
        assertEquals(240.0, lamp.getAsJsonObject("color").get("hue").getAsDouble(), 0.01);
        assertEquals(0.3, lamp.get("brightness").getAsDouble(), 0.001);
        Bundle vars = vars(done);
        assertEquals("id:" + LIFX_1, vars.getString("%lifx_selector"));
        assertEquals("STATE", vars.getString("%lifx_action"));
        assertEquals(state, vars.getString("%lifx_command"));
        assertEquals("1", vars.getString("%lifx_nr_lights"));
        assertTrue(vars.getString("%lifx_response").contains("\"status\":\"ok\""));

        // no light ids: the groups are the selector
        done = HostExample.fire(lifxActionBundle(HostExample.LIFX_TOKEN, LifxCommand.TOGGLE, none, Arrays.asList("g2"), "{\"duration\":1.0}"));
        assertEquals(-1, code(done));
        assertEquals("group_id:g2", vars(done).getString("%lifx_selector"));
        assertEquals("off", HostExample.lifx.light("d073d5000002").get("power").getAsString());

        int before = HostExample.lifx.effects().size();
        String effect = "{\"color\":\"#ff0000\",\"power_on\":true}";
        assertEquals(-1, code(HostExample.fire(lifxActionBundle(HostExample.LIFX_TOKEN, LifxCommand.BREATHE, Arrays.asList(LIFX_1, "d073d5000002"), none, effect))));
        assertEquals(-1, code(HostExample.fire(lifxActionBundle(HostExample.LIFX_TOKEN, LifxCommand.PULSE, Arrays.asList(LIFX_1), none, effect))));
        List<LifxCloudServer.Call> calls = HostExample.lifx.effects();
        assertEquals(before + 2, calls.size());
        assertEquals("/v1/lights/id:" + LIFX_1 + ",id:d073d5000002/effects/breathe", calls.get(before).path);
        assertEquals(effect, calls.get(before).body);
        assertEquals("/v1/lights/id:" + LIFX_1 + "/effects/pulse", calls.get(before + 1).path);
    }

    @Test
    public void lifxActionWithWrongTokenOrNoTargetGivesCodeTwo() throws Exception {
        Intent done = HostExample.fire(lifxActionBundle("wrong-token", LifxCommand.STATE, Arrays.asList(LIFX_1),
                Collections.<String>emptyList(), "{\"power\":\"off\"}"));
        assertEquals(2, code(done));
        assertTrue(vars(done).getString("%lifx_error").startsWith("HttpException: HTTP 401"));
        assertEquals("on", HostExample.lifx.light(LIFX_1).get("power").getAsString());

        done = HostExample.fire(lifxActionBundle(HostExample.LIFX_TOKEN, LifxCommand.STATE, Collections.<String>emptyList(),
                Collections.<String>emptyList(), "{\"power\":\"off\"}"));
        assertEquals(2, code(done));
        assertEquals("Configuration error. Please reconfigure this action.", vars(done).getString("%lifx_error"));
    }

    @Test
    public void lifxActionSavedWithoutGroupListStillRuns() throws Exception {
        Bundle b = lifxActionBundle(HostExample.LIFX_TOKEN, LifxCommand.STATE, Arrays.asList(LIFX_1), Collections.<String>emptyList(), "{\"power\":\"off\"}");
        JsonObject extra = new com.google.gson.JsonParser().parse(b.getString("ACTION_EXTRA")).getAsJsonObject();
        extra.remove("selectedGroupIds");
        b.putString("ACTION_EXTRA", extra.toString());
        assertEquals(-1, code(HostExample.fire(b)));
        assertEquals("off", HostExample.lifx.light(LIFX_1).get("power").getAsString());
    }

    // ---- LIFX_ACTION (legacy editor) ----

    /** EditLifxActivity.createResultBundle, with the views' text. */
    static Bundle legacyLifxBundle(int command, boolean all, String color, String power, String brightness) {
        LifxConfig config = new LifxConfig();
        config.color = color;
        config.from_color = "";
        config.power = power;
        config.period = "";
        config.cycles = "";
        config.persist = "";
        config.dutyCycle = "";
        config.peak = "";
        config.duration = "";
        config.brightness = brightness;
        Bundle b = LifxBundle.createLifxBundle();
        b.putInt("BUNDLE_VERSION_CODE:Int", 187);
        b.putString("BUNDLE_CONFIG_OBJECT_JSON:String", AutoHueApplication.getGson().toJson(config));
        b.putInt("BUNDLE_COLOR:Int", 0xff00ff00);
        b.putInt("BUNDLE_FROM_COLOR:Int", 0xffffffff);
        b.putInt("BUNDLE_SELECTED_COMMAND:Int", command);
        b.putBoolean("BUNDLE_ALL_LIGHTS_BOOLEAN:Boolean", all);
        b.putString("BUNDLE_SELECTED_LIGHT_IDS:ArrayList-String", AutoHueApplication.getGson().toJson(new ArrayList<String>(Arrays.asList(LIFX_1))));
        b.putString("BUNDLE_SELECTED_LIGHT_NAME:String", "Lamp");
        b.putString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS", "BUNDLE_CONFIG_OBJECT_JSON:String");
        return b;
    }

    @Test
    public void legacyLifxRunsEachOfTheSixCommands() throws Exception {
        JsonObject lamp = HostExample.lifx.light(LIFX_1);
        // 0 toggle, all lights
        assertEquals(-1, code(HostExample.fire(legacyLifxBundle(0, true, "", "on", ""))));
        assertEquals("off", lamp.get("power").getAsString());
        assertEquals("off", HostExample.lifx.light("d073d5000002").get("power").getAsString());
        // 1 power
        assertEquals(-1, code(HostExample.fire(legacyLifxBundle(1, false, "", "true", ""))));
        assertEquals("on", lamp.get("power").getAsString());
        // 2 colour
        assertEquals(-1, code(HostExample.fire(legacyLifxBundle(2, false, "#00ff00", "", ""))));
        assertEquals(120.0, lamp.getAsJsonObject("color").get("hue").getAsDouble(), 0.01);
        // 5 brightness
        assertEquals(-1, code(HostExample.fire(legacyLifxBundle(5, false, "", "", "0.2"))));
        assertEquals(0.2, lamp.get("brightness").getAsDouble(), 0.001);
        // 3 breathe, 4 pulse (v1beta1)
        int before = HostExample.lifx.effects().size();
        assertEquals(-1, code(HostExample.fire(legacyLifxBundle(3, false, "#ff0000", "off", ""))));
        assertEquals(-1, code(HostExample.fire(legacyLifxBundle(4, false, "#ff0000", "", ""))));
        List<LifxCloudServer.Call> calls = HostExample.lifx.effects();
        assertEquals(before + 2, calls.size());
        assertEquals("/v1/lights/id:" + LIFX_1 + "/effects/breathe", calls.get(before).path);
        JsonObject breathe = new com.google.gson.JsonParser().parse(calls.get(before).body).getAsJsonObject();
        assertEquals("false", breathe.get("power_on").getAsString());
        assertEquals("1.0", breathe.get("period").getAsString());
        assertNull(breathe.get("power"));
        assertEquals("/v1beta1/lights/id:" + LIFX_1 + "/effects/pulse", calls.get(before + 1).path);
        assertTrue(calls.get(before + 1).body.contains("\"dutyCycle\":\"0.5\""));
    }

    @Test
    public void legacyLifxCloudErrorGivesCodeTwo() throws Exception {
        for (int command = 0; command <= 5; command++) {
            Bundle unknown = legacyLifxBundle(command, false, "#ff0000", "on", "0.2");
            unknown.putString("BUNDLE_SELECTED_LIGHT_IDS:ArrayList-String", "[\"d073d5000099\"]");
            assertEquals("command " + command, 2, code(HostExample.fire(unknown)));
        }
    }

    // ---- HUE_VARIABLE_ACTION, LIFX_VARIABLE_ACTION ----

    private static Bundle hueVariableBundle(String uniqueId) {
        Bundle b = new Bundle();
        b.putString("ACTION_TYPE:String", "HUE_VARIABLE_ACTION");
        b.putString("IP_ADDRESS:Int", HostExample.bridgeAddress());
        b.putString("UNIQUE_ID:String", uniqueId);
        b.putString("LIGHT_POSITION:String", "1");
        b.putInt("BUNDLE_VERSION_CODE:Int", 187);
        return b;
    }

    @Test
    public void legacyHueVariableReportsTheLightOrCodeTwo() throws Exception {
        HostExample.hue.lightState("1").addProperty("bri", 42);
        Intent done = HostExample.fire(hueVariableBundle(LAMP_1));
        assertEquals(-1, code(done));
        Bundle vars = vars(done);
        assertEquals("Lamp 1", vars.getString("%hue_name"));
        assertEquals("42", vars.getString("%hue_bri"));
        assertEquals("true", vars.getString("%hue_on"));
        assertEquals("8000", vars.getString("%hue_hue"));
        assertEquals("none", vars.getString("%hue_alert"));

        done = HostExample.fire(hueVariableBundle("00:00:00:00:00:00:00:07-0b"));
        assertEquals(2, code(done));
        assertNull(vars(done));
    }

    /** LifxStateActivity.buildResultBundle */
    static Bundle lifxVariableBundle(String id) {
        Bundle b = LifxVariableBundle.createLifxVariableBundle();
        b.putInt("BUNDLE_VERSION_CODE:Int", 187);
        b.putString("CLOUD_API_KEY:String", HostExample.LIFX_TOKEN);
        b.putString("UNIQUE_ID:String", id);
        return b;
    }

    @Test
    public void lifxVariableReportsTheLightOrCodeTwo() throws Exception {
        HostExample.lifx.light("d073d5000002").addProperty("power", "off");
        Intent done = HostExample.fire(lifxVariableBundle("d073d5000002"));
        assertEquals(-1, code(done));
        Bundle vars = vars(done);
        assertEquals("Lamp 2", vars.getString("%lifx_name"));
        assertEquals("d073d5000002", vars.getString("%lifx_id"));
        assertEquals("off", vars.getString("%lifx_on"));
        assertEquals("true", vars.getString("%lifx_connected"));
        assertEquals("3500", vars.getString("%lifx_kelvin"));
        assertEquals("2017-01-01T00:00:00Z", vars.getString("%lifx_lastseen"));

        // the cloud's 404 reply is no light list
        done = HostExample.fire(lifxVariableBundle("d073d5000099"));
        assertEquals(2, code(done));
        assertNull(vars(done));
    }

    // ---- untyped older bundles and the reject paths ----

    @Test
    public void untypedOlderHueBundleStillRuns() throws Exception {
        Bundle old = new Bundle();
        old.putInt(VERSION, 50);
        old.putString(EXTRA + "IPADDRESS", HostExample.bridgeAddress());
        old.putInt(EXTRA + "COMMAND_ID", 4);
        old.putString(EXTRA + "LIGHT_NAME", "Lamp 2");
        old.putString(EXTRA + "LIGHT", "2");
        old.putString(EXTRA + "JSON_COMMAND", "{\"on\":false}");
        assertEquals(-1, code(HostExample.fire(old)));
        awaitOn("2", false);
        assertEquals(true, on("1"));
    }

    @Test
    public void missingBundleWrongActionAndCorruptBundleGiveCodeTwo() throws Exception {
        assertEquals(2, code(HostExample.fire(null)));

        Intent wrong = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), FireReceiver.class));
        wrong.putExtra(HostExample.EXTRA_BUNDLE, legacyHueBundle(4, "{\"on\":false}", "[1]", false));
        assertEquals(2, code(send(wrong)));

        assertEquals(2, code(HostExample.fire(SharedRulesTest.corruptBundle())));
        assertEquals(true, on("1"));

        // an untyped bundle of no known shape: a toast, nothing back to the host
        Bundle unknown = new Bundle();
        unknown.putString("SOMETHING", "else");
        Intent fire = new Intent(HostExample.ACTION_FIRE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNull(send(fire.putExtra(HostExample.EXTRA_BUNDLE, unknown)));
        assertEquals("AutoHue Configuration not recognized, please reconfigure within Tasker", ShadowToast.getTextOfLatestToast());
    }

    /** Broadcasts an intent of our own making with the host's completion intent; returns what comes back. */
    private static Intent send(Intent intent) throws InterruptedException {
        intent.putExtra(HostExample.HOST_CAPABILITIES, HostExample.CAPABILITIES);
        intent.putExtra(HostExample.COMPLETION_INTENT, new Intent(HostExample.COMPLETION_ACTION).toUri(Intent.URI_INTENT_SCHEME));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        int before = sent.size();
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
        HostExample.settle(300);
        for (Intent back : sent.subList(before, sent.size())) {
            if (HostExample.COMPLETION_ACTION.equals(back.getAction())) {
                return back;
            }
        }
        return null;
    }

    private static int code(Intent completion) {
        assertNotNull("no completion intent", completion);
        return completion.getIntExtra(HostExample.RESULT_CODE, 0);
    }

    private static Bundle vars(Intent completion) {
        return completion.getBundleExtra(HostExample.VARIABLES);
    }

    private static boolean on(String light) {
        return HostExample.hue.lightState(light).get("on").getAsBoolean();
    }

    /** The legacy Hue task sends its PUTs without waiting for them. */
    private static void awaitOn(String light, boolean expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (on(light) != expected && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(expected, on(light));
    }
}
