/*
 * Opens the LIFX screens (the legacy editor EditLifxActivity, the action editor LifxEditActivity,
 * the light state LifxStateActivity and EditLifxVariablesActivity) through HostExample.editIntent
 * and waits for their cloud fetches with HostExample.settle. Tests then drive views, menus and
 * dialogs as a user would. Saved bundles are read back from the shadow result, passed to
 * HostExample.fire and often reopened, so one test follows a configuration from the editor to the
 * light states held by HostExample.lifx and back into the editor. Every test starts from
 * HostExample.exampleSetup, and setToken overwrites the stored token after that for the
 * unauthorised cases. The legacy editor stores flat typed keys, while the action editor stores one
 * JSON ACTION_EXTRA.
 */
package com.renterex.autohue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renterex.autohue.Activities.EditLifxActivity;
import com.renterex.autohue.Activities.EditLifxVariablesActivity;
import com.renterex.autohue.Activities.lifx.view.LifxEditActivity;
import com.renterex.autohue.Activities.lifx.view.LifxLightSelectorLayout;
import com.renterex.autohue.Activities.lifxstate.LifxStateActivity;
import com.renterex.autohue.Objects.LifxState;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three LIFX screens (legacy editor, action editor, light state) opened by the host's EDIT intent
 * against the stand-in cloud, and the bundles they return fired at the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class LifxScreensTest {

    /**
     * The ids of the two lights the cloud lists: LAMP is labelled Lamp at row 0 and LAMP_2 is
     * labelled Lamp 2 at row 1 in the pickers and spinners below.
     */
    private static final String LAMP = "d073d5000001";
    private static final String LAMP_2 = "d073d5000002";

    /**
     * Runs once per class; the per-test reset is done separately in setUp.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        HostExample.startStandIns(0, 0);
    }

    /**
     * Runs before each test so token and light states start from the same point. Tests that need
     * another token call setToken after this has run.
     */
    @Before
    public void setUp() {
        HostExample.exampleSetup();
    }

    /**
     * Unlike the Hue helper, this waits 800 ms and returns only the activity, since none of these
     * tests drive the lifecycle afterwards.
     */
    private static <T extends Activity> T open(Class<T> screen, Bundle bundle) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, HostExample.editIntent(screen, bundle)).setup().get();
        HostExample.settle(800);
        return activity;
    }

    /**
     * Asserts RESULT_OK first, so a cancelled save fails here rather than later as a missing
     * bundle.
     */
    private static Bundle resultBundle(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getBundleExtra(HostExample.EXTRA_BUNDLE);
    }

    private static String blurb(Activity activity) {
        return shadowOf(activity).getResultIntent().getStringExtra(HostExample.EXTRA_BLURB);
    }

    /**
     * Sends the item through onMenuItemSelected with FEATURE_OPTIONS_PANEL, the path a real
     * options menu takes to the legacy editor.
     */
    private static void legacyMenu(EditLifxActivity activity, int id) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
    }

    /** Opens the legacy light list (fetching it first) and ticks the given rows. */
    private static void pickLegacyLights(EditLifxActivity activity, int... rows) throws InterruptedException {
        // The button fetches lights before it shows the dialog, hence the wait before the dialog
        // is read. Each given row is then clicked once in order; with no rows, Ok is pressed
        // without changing anything.
        activity.findViewById(R.id.select_lights_lifx_button).performClick();
        HostExample.settle(800);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int row : rows) {
            shadowOf(dialog).clickOnItem(row);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Idling the main looper lets the spinner's selection callback run, and that callback is what
     * shows and hides the command's field rows.
     */
    private static void setLegacyCommand(EditLifxActivity activity, int position) {
        ((Spinner) activity.findViewById(R.id.lifx_command_spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks the row of the action editor's selector list whose name is {@code name}. */
    private static void tick(Activity activity, String name) {
        // Light rows carry light_name and group rows carry group_name, so the label is taken from
        // whichever the row has. Only laid-out children are searched, so the name must be on
        // screen; if no row matches, the test fails with AssertionError.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(row.findViewById(R.id.light_name) != null ? R.id.light_name : R.id.group_name);
            if (name.equals(label.getText().toString())) {
                row.findViewById(R.id.light_checkbox).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Enables an option view of the action editor by its header check box. */
    private static View enableOption(Activity activity, int optionId) {
        // Checking the header box is what lets the option's inner controls write into the final
        // JSON.
        View option = activity.findViewById(optionId);
        option.findViewById(R.id.option_view_checkbox).performClick();
        return option;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String variable(Activity activity, int id) {
        return ((TextView) activity.findViewById(id).findViewById(R.id.variable_value)).getText().toString();
    }

    /**
     * The action editor saves through onBackPressed. On a device Activity.onBackPressed then calls
     * finish(); Robolectric's shadow only marks the activity finished, so the test makes that call.
     */
    private static void saveThroughBack(Activity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.twofortyfouram_locale_menu_save));
        assertTrue("save did not leave the screen", activity.isFinishing());
        activity.finish();
    }

    /**
     * Writes the token to the TOKEN preferences under lifx_tok. commit writes synchronously, so
     * the value is in place before the screen opens and reads it.
     */
    private static void setToken(String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("TOKEN", 0).edit().putString("lifx_tok", token).commit();
    }

    /**
     * Fails with a clear message when fire returned no intent. A code of -1 is Activity.RESULT_OK,
     * and 0 is returned when the extra is absent.
     */
    private static int code(Intent completion) {
        assertNotNull("no completion intent", completion);
        return completion.getIntExtra(HostExample.RESULT_CODE, 0);
    }

    // ---- legacy LIFX editor ----

    @Test
    public void legacyEditorPicksLightSavesColourAndFires() throws Exception {
        // Row 0 picks LAMP and command 2 is colour. The power text "true" is stored as "on" in the
        // config JSON, and the blurb is the light label followed by the command name.
        EditLifxActivity activity = open(EditLifxActivity.class, null);
        pickLegacyLights(activity, 0);
        setLegacyCommand(activity, 2);
        ((EditText) activity.findViewById(R.id.lifx_color_et)).setText("#0000FF");
        ((EditText) activity.findViewById(R.id.lifx_power_et)).setText("true");
        legacyMenu(activity, R.id.twofortyfouram_locale_menu_save);

        Bundle bundle = resultBundle(activity);
        assertEquals("LIFX_ACTION", bundle.getString("ACTION_TYPE:String"));
        assertEquals(2, bundle.getInt("BUNDLE_SELECTED_COMMAND:Int"));
        assertEquals("[\"" + LAMP + "\"]", bundle.getString("BUNDLE_SELECTED_LIGHT_IDS:ArrayList-String"));
        JsonObject config = new JsonParser().parse(bundle.getString("BUNDLE_CONFIG_OBJECT_JSON:String")).getAsJsonObject();
        assertEquals("#0000FF", config.get("color").getAsString());
        assertEquals("on", config.get("power").getAsString());
        assertEquals("Lamp\nColor", blurb(activity));

        // Power is set off first so that firing proves it turns on; #0000FF is pure blue, which is
        // hue 240 in degrees.
        HostExample.lifx.light(LAMP).addProperty("power", "off");
        assertEquals(-1, code(HostExample.fire(bundle)));
        assertEquals("on", HostExample.lifx.light(LAMP).get("power").getAsString());
        assertEquals(240.0, HostExample.lifx.light(LAMP).getAsJsonObject("color").get("hue").getAsDouble(), 0.01);

        // reopened with its bundle, the editor shows the saved command, colour and light
        EditLifxActivity reopened = open(EditLifxActivity.class, bundle);
        assertEquals(2, ((Spinner) reopened.findViewById(R.id.lifx_command_spinner)).getSelectedItemPosition());
        assertEquals("#0000FF", ((EditText) reopened.findViewById(R.id.lifx_color_et)).getText().toString());
        assertEquals("Lamp", ((TextView) reopened.findViewById(R.id.select_lights_lifx_button)).getText().toString());

        // turned while open, it keeps the edit and saves it
        EditLifxActivity turned = Robolectric.buildActivity(EditLifxActivity.class, HostExample.editIntent(EditLifxActivity.class, bundle)).setup().recreate().get();
        legacyMenu(turned, R.id.twofortyfouram_locale_menu_save);
        assertEquals("[\"" + LAMP + "\"]", resultBundle(turned).getString("BUNDLE_SELECTED_LIGHT_IDS:ArrayList-String"));
        assertEquals(bundle.getInt("BUNDLE_COLOR:Int"), resultBundle(turned).getInt("BUNDLE_COLOR:Int"));
    }

    @Test
    public void legacyCommandsShowTheirFields() throws Exception {
        EditLifxActivity activity = open(EditLifxActivity.class, null);
        int[] rows = {R.id.lifx_transitiontime_ll, R.id.lifx_power_ll, R.id.lifx_color_ll, R.id.lifx_period_ll,
                R.id.lifx_cycles_ll, R.id.lifx_from_color_ll, R.id.lifx_persist_ll, R.id.lifx_peak_ll,
                R.id.lifx_dutycycle_ll, R.id.lifx_brightness_ll};
        // per command (toggle, power, color, breathe, pulse, brightness): which rows show, in the order above
        String[] shown = {"0000000000", "1100000000", "1110000000", "0111111100", "0111111010", "0000000001"};
        // For each command index, the visibility of every row is encoded as 1 or 0 in the order of
        // rows. For command 1, power, "1100000000" means only the transition time and power rows
        // show.
        for (int command = 0; command < shown.length; command++) {
            setLegacyCommand(activity, command);
            StringBuilder visible = new StringBuilder();
            for (int row : rows) {
                visible.append(activity.findViewById(row).getVisibility() == View.VISIBLE ? '1' : '0');
            }
            assertEquals("command " + command, shown[command], visible.toString());
        }

        // seek bars write their values: fractions for peak, whole numbers for cycles
        ((SeekBar) activity.findViewById(R.id.lifx_peak_seekbar)).setProgress(37);
        ((SeekBar) activity.findViewById(R.id.lifx_cycles_seekbar)).setProgress(4);
        // Progress 37 reads 0.37, so peak is progress divided by 100, while cycles progress 4
        // reads as 4.
        assertEquals("0.37", ((EditText) activity.findViewById(R.id.lifx_peak_et)).getText().toString());
        assertEquals("4", ((EditText) activity.findViewById(R.id.lifx_cycles_et)).getText().toString());
    }

    @Test
    public void legacyLightListWithoutMatchingLights() throws Exception {
        // saved ids that match no fetched light: Ok keeps them, and the screen saves
        Bundle saved = FireReceiverTest.legacyLifxBundle(0, false, "", "", "");
        // An id that is not among the lights the cloud returns.
        saved.putString("BUNDLE_SELECTED_LIGHT_IDS:ArrayList-String", "[\"d073d5000099\"]");
        EditLifxActivity activity = open(EditLifxActivity.class, saved);
        // No rows are ticked, so Ok keeps the saved unknown id as it was.
        pickLegacyLights(activity);
        legacyMenu(activity, R.id.twofortyfouram_locale_menu_save);
        assertEquals("[\"d073d5000099\"]", resultBundle(activity).getString("BUNDLE_SELECTED_LIGHT_IDS:ArrayList-String"));
        // one of the two lamps ticked beside such an id is that lamp, not all lights
        EditLifxActivity one = open(EditLifxActivity.class, saved);
        // Ticking row 0 beside the unknown id saves just LAMP, and the all-lights flag stays
        // false.
        pickLegacyLights(one, 0);
        HostExample.settle(100);
        legacyMenu(one, R.id.twofortyfouram_locale_menu_save);
        assertEquals("[\"" + LAMP + "\"]", resultBundle(one).getString("BUNDLE_SELECTED_LIGHT_IDS:ArrayList-String"));
        assertTrue(!resultBundle(one).getBoolean("BUNDLE_ALL_LIGHTS_BOOLEAN:Boolean"));

        // an account with no lights: one fetch, then an empty list to pick from
        EditLifxActivity empty = open(EditLifxActivity.class, null);
        // setEmpty is reset in finally, so a failing click still leaves the cloud serving lights
        // to later tests.
        HostExample.lifx.setEmpty(true);
        try {
            empty.findViewById(R.id.select_lights_lifx_button).performClick();
            HostExample.settle(800);
        } finally {
            HostExample.lifx.setEmpty(false);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select Lights", shadowOf(dialog).getTitle().toString());
        // The dialog still opens with its title but has zero rows.
        assertEquals(0, dialog.getListView().getCount());
    }

    @Test
    public void legacyTestButtonReachesTheCloud() throws Exception {
        EditLifxActivity activity = open(EditLifxActivity.class, null);
        // Row 1 picks LAMP_2 and command 3 is breathe. Counting from the size before keeps the
        // check independent of effects recorded earlier, and the new entry's path must name LAMP_2
        // and breathe.
        pickLegacyLights(activity, 1);
        int before = HostExample.lifx.effects().size();
        setLegacyCommand(activity, 3);
        activity.findViewById(R.id.test_command_lifx_button).performClick();
        HostExample.settle(1000);
        assertEquals(before + 1, HostExample.lifx.effects().size());
        assertEquals("/v1/lights/" + LAMP_2 + "/effects/breathe", HostExample.lifx.effects().get(before).path);
    }

    @Test
    public void legacySaveWithoutLightCancels() throws Exception {
        // No light has been picked, so save cancels instead of returning a bundle.
        EditLifxActivity activity = open(EditLifxActivity.class, null);
        legacyMenu(activity, R.id.twofortyfouram_locale_menu_save);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void legacyWrongTokenShowsFailureToast() throws Exception {
        EditLifxActivity activity = open(EditLifxActivity.class, null);
        ((EditText) activity.findViewById(R.id.lifx_token_et)).setText("wrong-token");
        activity.findViewById(R.id.select_lights_lifx_button).performClick();
        HostExample.settle(800);
        assertEquals("Failed to retrieve lights, check token", ShadowToast.getTextOfLatestToast());
    }

    // ---- LIFX action editor ----

    @Test
    public void actionEditorBuildsStateCommandSavesFiresAndRestores() throws Exception {
        LifxEditActivity activity = open(LifxEditActivity.class, null);
        // Two light rows load on open. Ticking Lamp and choosing action 0 gives STATE mode,
        // ticking the inner power box writes power on, and the brightness bar at its max writes
        // 1.0.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        tick(activity, "Lamp");
        ((Spinner) activity.findViewById(R.id.lifx_actions_spinner)).setSelection(0);
        View power = enableOption(activity, R.id.power_option_view);
        power.findViewById(R.id.option_view_power_checkbox).performClick();
        View brightness = enableOption(activity, R.id.brightness_option_view);
        SeekBar bar = brightness.findViewById(R.id.option_view_brightness_seekbar);
        bar.setProgress(bar.getMax());
        // Compared as parsed JSON objects, so key order and spacing do not matter.
        JsonObject json = new JsonParser().parse(text(activity, R.id.final_json_edittext)).getAsJsonObject();
        assertEquals("on", json.get("power").getAsString());
        assertEquals(1.0, json.get("brightness").getAsDouble(), 0.001);

        saveThroughBack(activity);
        Bundle bundle = resultBundle(activity);
        assertEquals("LIFX_2.0_ACTION", bundle.getString("ACTION_TYPE:String"));
        JsonObject config = new JsonParser().parse(bundle.getString("ACTION_EXTRA")).getAsJsonObject();
        assertEquals(HostExample.LIFX_TOKEN, config.get("token").getAsString());
        assertEquals("STATE", config.get("mode").getAsString());
        assertEquals("[\"" + LAMP + "\"]", config.get("selectedLightIds").toString());
        assertEquals(json, new JsonParser().parse(config.get("json").getAsString()));
        assertTrue(blurb(activity), blurb(activity).startsWith("Target: Lamp\n"));

        HostExample.lifx.light(LAMP).addProperty("power", "off");
        HostExample.lifx.light(LAMP).addProperty("brightness", 0.2);
        // Power and brightness are moved away first, so firing must set them back, and the
        // completion reports the target as %lifx_selector in the form id: plus the light id.
        Intent completion = HostExample.fire(bundle);
        assertEquals(-1, code(completion));
        assertEquals("id:" + LAMP, completion.getBundleExtra(HostExample.VARIABLES).getString("%lifx_selector"));
        assertEquals("on", HostExample.lifx.light(LAMP).get("power").getAsString());
        assertEquals(1.0, HostExample.lifx.light(LAMP).get("brightness").getAsDouble(), 0.001);

        // Reopened and saved unchanged, ACTION_EXTRA must come back as the same string, so the
        // restore drops no field.
        LifxEditActivity reopened = open(LifxEditActivity.class, bundle);
        assertEquals(json, new JsonParser().parse(text(reopened, R.id.final_json_edittext)));
        assertTrue(((CheckBox) reopened.findViewById(R.id.power_option_view).findViewById(R.id.option_view_checkbox)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.power_option_view).findViewById(R.id.option_view_power_checkbox)).isChecked());
        saveThroughBack(reopened);
        assertEquals(bundle.getString("ACTION_EXTRA"), resultBundle(reopened).getString("ACTION_EXTRA"));
    }

    @Test
    public void actionEditorTogglesGroupFromTestButtonAndFire() throws Exception {
        LifxEditActivity activity = open(LifxEditActivity.class, null);
        // select_groups_button switches the list to groups, which also has two rows. Kitchen is
        // group g2 and holds LAMP_2, so the toggle turns LAMP_2 off and leaves LAMP on.
        activity.findViewById(R.id.select_groups_button).performClick();
        HostExample.settle(200);
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        tick(activity, "Kitchen");
        ((Spinner) activity.findViewById(R.id.lifx_actions_spinner)).setSelection(1);
        HostExample.settle(100);

        HostExample.lifx.light(LAMP_2).addProperty("power", "on");
        activity.findViewById(R.id.test_button).performClick();
        HostExample.settle(800);
        assertEquals("off", HostExample.lifx.light(LAMP_2).get("power").getAsString());
        assertEquals("on", HostExample.lifx.light(LAMP).get("power").getAsString());

        saveThroughBack(activity);
        Bundle bundle = resultBundle(activity);
        JsonObject config = new JsonParser().parse(bundle.getString("ACTION_EXTRA")).getAsJsonObject();
        // In group mode the light list is saved empty. Firing toggles LAMP_2 back on and reports
        // the selector as group_id:g2.
        assertEquals("TOGGLE", config.get("mode").getAsString());
        assertEquals("[\"g2\"]", config.get("selectedGroupIds").toString());
        assertEquals("[]", config.get("selectedLightIds").toString());
        Intent completion = HostExample.fire(bundle);
        assertEquals(-1, code(completion));
        assertEquals("group_id:g2", completion.getBundleExtra(HostExample.VARIABLES).getString("%lifx_selector"));
        assertEquals("on", HostExample.lifx.light(LAMP_2).get("power").getAsString());
    }

    /** A mode whose data is still loading takes the selection once its data comes. */
    @Test
    public void actionEditorSelectorKeepsASelectionForTheModeStillLoading() {
        // One light built from JSON that belongs to group g1, Kitchen. The selector derives its
        // groups from this list, so both halves mirror the Hue selector test: a selection waits
        // until the data of its own mode arrives.
        List<LifxState> lights = Arrays.asList(AutoHueApplication.getGson().fromJson(
                "{\"id\":\"" + LAMP_2 + "\",\"label\":\"Lamp 2\",\"group\":{\"id\":\"g1\",\"name\":\"Kitchen\"}}", LifxState.class));

        LifxLightSelectorLayout toLights = new LifxLightSelectorLayout(RuntimeEnvironment.getApplication());
        toLights.setGroupsFromLightList(lights);
        toLights.setSelection(new ArrayList<>(Arrays.asList("g1")), LifxLightSelectorLayout.Mode.GROUP);
        toLights.setSelection(new ArrayList<>(Arrays.asList(LAMP_2)), LifxLightSelectorLayout.Mode.LIGHT);
        assertTrue(toLights.getSelectedNames().isEmpty());
        toLights.setLights(lights);
        assertEquals(Arrays.asList("Lamp 2"), toLights.getSelectedNames());

        LifxLightSelectorLayout toGroups = new LifxLightSelectorLayout(RuntimeEnvironment.getApplication());
        toGroups.setLights(lights);
        toGroups.setSelection(new ArrayList<>(Arrays.asList("g1")), LifxLightSelectorLayout.Mode.GROUP);
        assertTrue(toGroups.getSelectedNames().isEmpty());
        toGroups.setGroupsFromLightList(lights);
        assertEquals(Arrays.asList("Kitchen"), toGroups.getSelectedNames());
    }

    @Test
    public void actionEditorWrongTokenShowsUnauthorisedAndCannotSave() throws Exception {
        // The wrong token is stored before the screen opens, so the initial fetch fails and the
        // error view shows the Unauthorized text.
        setToken("wrong-token");
        LifxEditActivity activity = open(LifxEditActivity.class, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_view).getVisibility());
        assertEquals("Could not retrieve lights: Unauthorized.\nPlease check your LIFX cloud api token.", text(activity, R.id.error_view_text));

        // a token but no target: the user is asked, and discarding cancels
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.twofortyfouram_locale_menu_save));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Discard Config", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        HostExample.settle(0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    // ---- LIFX light state ----

    @Test
    public void lightStateShowsChosenLightSavesItsIdAndFires() throws Exception {
        // Lamp 2 is switched on before opening, so its on variable reads "on"; the spinner opens
        // on position 0, Lamp.
        HostExample.lifx.light(LAMP_2).addProperty("power", "on");
        LifxStateActivity activity = open(LifxStateActivity.class, null);
        assertEquals("Lamp", variable(activity, R.id.variable_lifx_name));
        ((Spinner) activity.findViewById(R.id.light_select_spinner)).setSelection(1);
        HostExample.settle(100);
        assertEquals("Lamp 2", variable(activity, R.id.variable_lifx_name));
        assertEquals(LAMP_2, variable(activity, R.id.variable_lifx_id));
        // The spinner items are LifxState objects, and the selected one must carry LAMP_2's id.
        assertEquals(LAMP_2, ((LifxState) ((Spinner) activity.findViewById(R.id.light_select_spinner)).getSelectedItem()).getId());
        assertEquals("on", variable(activity, R.id.variable_lifx_on));
        assertEquals("3500", variable(activity, R.id.variable_lifx_kelvin));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.twofortyfouram_locale_menu_save));
        Bundle bundle = resultBundle(activity);
        // The legacy action type is saved, with the light id under UNIQUE_ID, and firing fills
        // %lifx_name and %lifx_on for that light.
        assertEquals("LIFX_VARIABLE_ACTION", bundle.getString("ACTION_TYPE:String"));
        assertEquals(LAMP_2, bundle.getString("UNIQUE_ID:String"));
        assertTrue(blurb(activity).startsWith("Target: Lamp 2\n"));

        Intent completion = HostExample.fire(bundle);
        assertEquals(-1, code(completion));
        Bundle vars = completion.getBundleExtra(HostExample.VARIABLES);
        assertEquals("Lamp 2", vars.getString("%lifx_name"));
        assertEquals("on", vars.getString("%lifx_on"));
    }

    @Test
    public void lightStateReopenedKeepsSavedLight() throws Exception {
        // FireReceiverTest.lifxVariableBundle builds a saved bundle for LAMP_2. Saving without a
        // change must keep LAMP_2 rather than fall back to position 0.
        LifxStateActivity activity = open(LifxStateActivity.class, FireReceiverTest.lifxVariableBundle(LAMP_2));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.twofortyfouram_locale_menu_save));
        assertEquals(LAMP_2, resultBundle(activity).getString("UNIQUE_ID:String"));
    }

    @Test
    public void lightStateWrongTokenShowsUnauthorisedAndCancels() throws Exception {
        setToken("wrong-token");
        // EditLifxVariablesActivity with the wrong token shows the same unauthorised error, and
        // save cancels because no light was loaded.
        EditLifxVariablesActivity activity = open(EditLifxVariablesActivity.class, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_view).getVisibility());
        assertEquals("Could not retrieve lights: Unauthorized.\nPlease check your LIFX cloud api token.", text(activity, R.id.error_view_text));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.twofortyfouram_locale_menu_save));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
