/*
 * Drives the Hue action editor, light state, bridge state and bridge manager screens through
 * Robolectric. Each screen is built from HostExample.editIntent and then given time through
 * HostExample.settle so that its bridge requests come back before views are read. Tests click
 * views and read the result code and the EXTRA_BUNDLE the screen returns. Many then pass that
 * bundle to HostExample.fire or reopen the screen with it, so one configuration is checked through
 * save, fire and restore. State on the shared hue object and in the application's bridge table
 * carries between the steps of a test. Tests that need a usable bridge call
 * HostExample.exampleSetup first; the bridge manager and authorisation tests start without it.
 */
package com.renterex.autohue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renterex.autohue.Activities.EditVariablesActivity;
import com.renterex.autohue.Activities.hue.custom.LightSelectorLayout;
import com.renterex.autohue.Activities.hue.view.HueEditActivity;
import com.renterex.autohue.Activities.huebridgestate.HueBridgeStateActivity;
import com.renterex.autohue.Activities.huestate.HueStateActivity;
import com.renterex.autohue.Activities.managehuebridge.ManageHueBridgeActivity;
import com.renterex.autohue.Objects.HueGroup;
import com.renterex.autohue.Objects.HueLight;
import com.renterex.autohue.db.Bridge;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.renterex.autohue.HostExample.EXTRA_BLURB;
import static com.renterex.autohue.HostExample.EXTRA_BUNDLE;
import static com.renterex.autohue.HostExample.hue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Hue 2.0 screens (action editor, light state, bridge state, bridge manager) opened as the host
 * opens them, loading from the stand-in bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class HueScreensTest {

    /**
     * Static and run once, so whatever startStandIns brings up is shared by every test in the
     * class, while per-test state comes from each test's own exampleSetup call.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        HostExample.startStandIns(0, 0);
        // Spinners report their selection after layout, as on a device, not from setSelection itself
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Runs the screen through create, start and resume with setup(), then waits 1500 ms through
     * HostExample.settle so that loads begun in the lifecycle have landed before the caller looks
     * at views. The controller is returned for tests that later drive pause, stop, restart or
     * destroy themselves.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> screen, Bundle bundle) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(screen, HostExample.editIntent(screen, bundle)).setup();
        HostExample.settle(1500);
        return controller;
    }

    /**
     * For tests that never touch the lifecycle again; the controller is dropped after the same
     * 1500 ms wait.
     */
    private static <T extends Activity> T open(Class<T> screen, Bundle bundle) throws Exception {
        return start(screen, bundle).get();
    }

    /**
     * Variable rows are included layouts that share the child id variable_value, so the row is
     * found first and its value text inside it. Looking variable_value up on the activity alone
     * would return the first row's value for every id.
     */
    private static String value(Activity activity, int variableViewId) {
        return ((TextView) activity.findViewById(variableViewId).findViewById(R.id.variable_value)).getText().toString();
    }

    /**
     * Saves through the options menu and checks the contract shared by every Hue screen:
     * RESULT_OK, and a blurb that travels as a top-level extra of the result intent, never inside
     * EXTRA_BUNDLE. The asserts run before the intent is returned, so every caller gets them.
     */
    private static Intent save(Activity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertFalse(result.getBundleExtra(EXTRA_BUNDLE).containsKey(EXTRA_BLURB));
        return result;
    }

    /**
     * Reads the bridge table directly, so assertions see what the screens persisted rather than
     * what their lists show.
     */
    private static List<Bridge> storedBridges() {
        return AutoHueApplication.getDatabase().getBridgeDao().loadAll();
    }

    @Test
    public void bridgeManagerDiscoversLinksAndDeletesTheBridge() throws Exception {
        // Opened with no bridge stored, the screen shows its empty view instead of the list.
        ManageHueBridgeActivity activity = open(ManageHueBridgeActivity.class, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());

        // menu_add starts discovery; after the wait, row 0 of the chooser dialog must be the
        // discovered bridge address.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        HostExample.settle(1000);
        android.support.v7.app.AlertDialog chooser = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(HostExample.bridgeAddress(), chooser.getListView().getAdapter().getItem(0).toString());

        // The link button is pressed only around the pick, so user creation succeeds during that
        // settle and the button is released again afterwards. The stored secret must then be one
        // of the users the bridge holds.
        hue.setLinkButton(true);
        chooser.getListView().performItemClick(null, 0, 0);
        HostExample.settle(1500);
        hue.setLinkButton(false);
        assertEquals(1, storedBridges().size());
        Bridge stored = storedBridges().get(0);
        assertEquals(HostExample.bridgeAddress(), stored.getIpAddress());
        assertTrue(hue.users().contains(stored.getSecret()));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());

        // Tapping the row opens a confirmation dialog, and only its positive button deletes the
        // row from the database.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        android.support.v7.app.AlertDialog delete = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostExample.settle(500);
        assertTrue(storedBridges().isEmpty());
    }

    /**
     * Errors that RxJava cannot deliver to a disposed subscriber go to the global RxJavaPlugins
     * handler, so collecting them here shows whether the late completion of the delete broke
     * anything after the screen was destroyed.
     */
    @Test
    public void bridgeManagerClosedWhileDeletingDoesNotFail() throws Exception {
        HostExample.exampleSetup();
        final List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                errors.add(e);
            }
        });
        final ActivityController<ManageHueBridgeActivity> controller = start(ManageHueBridgeActivity.class, null);
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the screen closes right after the confirmed delete starts, before its completion comes back
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Posted rather than called directly, so the teardown runs when settle drains the
                // main looper, after the delete has been started.
                controller.pause().stop().destroy();
            }
        });
        HostExample.settle(500);
        // Restores the default handler so that later tests in the same JVM are not swallowed by
        // this list.
        RxJavaPlugins.reset();

        assertTrue(storedBridges().isEmpty());
        // Comparing against "[]" puts any collected throwable into the failure message.
        assertEquals("[]", errors.toString());
    }

    /**
     * Tapping the empty view also opens the chooser. Row 1 leads to manual entry, and pressing OK
     * with the address field untouched must raise the invalid-address toast and store nothing.
     */
    @Test
    public void bridgeManagerRefusesAnEmptyAddress() throws Exception {
        ManageHueBridgeActivity activity = open(ManageHueBridgeActivity.class, null);
        activity.findViewById(R.id.empty_view).performClick();
        HostExample.settle(1000);
        android.support.v7.app.AlertDialog chooser = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);

        android.support.v7.app.AlertDialog manual = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        manual.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostExample.settle(300);
        assertEquals("Enter bridge address is invalid", ShadowToast.getTextOfLatestToast());
        assertTrue(storedBridges().isEmpty());
    }

    /**
     * Follows one action from editing through testing, saving and firing to reopening.
     */
    @Test
    public void hueEditorTestsSavesAndRestoresAnAction() throws Exception {
        HostExample.exampleSetup();
        // Light 2 starts on at full brightness, so the test button's effect of off and bri 100
        // shows up as a change.
        hue.lightState("2").addProperty("on", true);
        hue.lightState("2").addProperty("bri", 254);
        HueEditActivity activity = open(HueEditActivity.class, null);

        RecyclerView lights = (RecyclerView) activity.findViewById(R.id.light_selector_layout).findViewById(R.id.recycler_view);
        // Position 1 in the selector list is light "2"; the later selectedLightIds ["2"] and the
        // blurb "Lamp 2" depend on this order.
        lights.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.light_checkbox).performClick();
        View brightness = activity.findViewById(R.id.brightness_option_view);
        // Enabling brightness and setting progress 99 yields bri 100 in the JSON, so the bar is
        // written with an offset of one. Enabling power without touching its switch writes
        // on:false, and the JSON holds exactly these two keys.
        brightness.findViewById(R.id.option_view_checkbox).performClick();
        ((SeekBar) brightness.findViewById(R.id.option_view_brightness_seekbar)).setProgress(99);
        activity.findViewById(R.id.power_option_view).findViewById(R.id.option_view_checkbox).performClick();
        String json = ((EditText) activity.findViewById(R.id.final_json_edittext)).getText().toString();
        JsonObject command = new JsonParser().parse(json).getAsJsonObject();
        assertEquals(100, command.get("bri").getAsInt());
        assertFalse(command.get("on").getAsBoolean());
        assertEquals(2, command.size());

        // The test button sends the current JSON to light 2 on the bridge without saving anything.
        activity.findViewById(R.id.test_button).performClick();
        HostExample.settle(1000);
        assertEquals(100, hue.lightState("2").get("bri").getAsInt());
        assertFalse(hue.lightState("2").get("on").getAsBoolean());

        Intent result = save(activity);
        Bundle bundle = result.getBundleExtra(EXTRA_BUNDLE);
        assertEquals("HUE_2.0_ACTION", bundle.getString("ACTION_TYPE:String"));
        JsonObject config = new JsonParser().parse(bundle.getString("ACTION_EXTRA")).getAsJsonObject();
        // The saved config holds the selected ids, the exact JSON text, and the bridge under
        // internalipaddress.
        assertEquals("[\"2\"]", config.get("selectedLightIds").toString());
        assertEquals(json, config.get("json").getAsString());
        assertEquals(HostExample.bridgeAddress(), config.getAsJsonObject("bridge").get("internalipaddress").getAsString());
        assertTrue(result.getStringExtra(EXTRA_BLURB).contains("Selected Lights: Lamp 2"));

        // fired by the host, the saved action sets the stand-in light again
        hue.lightState("2").addProperty("on", true);
        // fire returns the completion intent, and a RESULT_CODE of -1 is Activity.RESULT_OK. Light
        // 2 was switched back on first, so the off state proves the saved action ran.
        Intent fired = HostExample.fire(bundle);
        assertEquals(-1, fired.getIntExtra(HostExample.RESULT_CODE, 0));
        assertFalse(hue.lightState("2").get("on").getAsBoolean());

        // Reopened with the saved bundle, the tick at position 1, the JSON text and the enabled
        // brightness option all come back.
        HueEditActivity reopened = open(HueEditActivity.class, bundle);
        RecyclerView restoredLights = (RecyclerView) reopened.findViewById(R.id.light_selector_layout).findViewById(R.id.recycler_view);
        assertTrue(((android.widget.CheckBox) restoredLights.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.light_checkbox)).isChecked());
        assertEquals(json, ((EditText) reopened.findViewById(R.id.final_json_edittext)).getText().toString());
        assertTrue(reopened.findViewById(R.id.brightness_option_view).isEnabled());
    }

    @Test
    public void hueEditorKeepsTheTargetsWhenTheBridgeListReloads() throws Exception {
        HostExample.exampleSetup();
        // Light 2 and power are chosen before the restart, so the save afterwards shows whether
        // the selection survived the bridge reload.
        ActivityController<HueEditActivity> controller = start(HueEditActivity.class, null);
        RecyclerView lights = (RecyclerView) controller.get().findViewById(R.id.light_selector_layout).findViewById(R.id.recycler_view);
        lights.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.light_checkbox).performClick();
        controller.get().findViewById(R.id.power_option_view).findViewById(R.id.option_view_checkbox).performClick();

        // back from the bridge manager or help: onStart reloads the bridges and the same bridge
        controller.pause().stop().restart().resume();
        HostExample.settle(1500);

        // Goes through save(), so the screen must still return RESULT_OK after the reload.
        JsonObject config = new JsonParser().parse(save(controller.get()).getBundleExtra(EXTRA_BUNDLE).getString("ACTION_EXTRA")).getAsJsonObject();
        assertEquals("[\"2\"]", config.get("selectedLightIds").toString());
    }

    /** A mode whose data is still loading takes the selection once its data comes. */
    @Test
    public void lightSelectorKeepsASelectionForTheModeStillLoading() {
        // The two halves feed groups and lights in opposite order. In the first, the GROUP
        // selection is replaced by a LIGHT selection before any light exists, so no names come
        // back until setLights supplies Lamp 2. In the second, a GROUP selection waits for
        // setGroups to supply Living room.
        HueGroup room = new HueGroup();
        room.setName("Living room");
        Map<String, HueGroup> groups = Collections.singletonMap("1", room);
        Map<String, HueLight> lights = Collections.singletonMap("2", AutoHueApplication.getGson().fromJson("{\"name\":\"Lamp 2\"}", HueLight.class));

        // Built directly on the application context, with no activity or bridge involved.
        LightSelectorLayout toLights = new LightSelectorLayout(RuntimeEnvironment.getApplication());
        toLights.setGroups(groups);
        toLights.setSelection(new ArrayList<>(Arrays.asList("1")), LightSelectorLayout.Mode.GROUP);
        toLights.setSelection(new ArrayList<>(Arrays.asList("2")), LightSelectorLayout.Mode.LIGHT);
        assertTrue(toLights.getSelectedNames().isEmpty());
        toLights.setLights(lights);
        assertEquals(Arrays.asList("Lamp 2"), toLights.getSelectedNames());

        LightSelectorLayout toGroups = new LightSelectorLayout(RuntimeEnvironment.getApplication());
        toGroups.setLights(lights);
        toGroups.setSelection(new ArrayList<>(Arrays.asList("1")), LightSelectorLayout.Mode.GROUP);
        assertTrue(toGroups.getSelectedNames().isEmpty());
        toGroups.setGroups(groups);
        assertEquals(Arrays.asList("Living room"), toGroups.getSelectedNames());
    }

    /**
     * With no bridge stored, save finishes the screen at once with RESULT_CANCELED. With a bridge
     * but no light ticked, it first asks through the Discard Config dialog, and that dialog's
     * negative button cancels.
     */
    @Test
    public void hueEditorWithoutTargetOffersDiscardAndWithoutBridgeCancels() throws Exception {
        ActivityController<HueEditActivity> noBridge = Robolectric.buildActivity(HueEditActivity.class,
                HostExample.editIntent(HueEditActivity.class, null)).setup();
        noBridge.saveInstanceState(new Bundle());
        noBridge.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertTrue(noBridge.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noBridge.get()).getResultCode());
        noBridge.pause().stop().destroy();

        HostExample.exampleSetup();
        HueEditActivity activity = open(HueEditActivity.class, null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Discard Config", shadowOf(discard).getTitle().toString());
        assertFalse(activity.isFinishing());
        discard.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        HostExample.settle(100);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void hueEditorShowsAuthorisationErrorForUnlinkedUser() throws Exception {
        // The bridge row carries a secret that is not a user on the bridge, so the editor shows
        // the authorisation error text instead of lights.
        AutoHueApplication.getDatabase().getBridgeDao().insert(new Bridge(HostExample.bridgeAddress(), "stranger", "001788FFFE000001"));
        HueEditActivity activity = open(HueEditActivity.class, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_view).getVisibility());
        assertEquals(activity.getString(R.string.hue_edit_authorization_error),
                ((TextView) activity.findViewById(R.id.error_view_text)).getText().toString());
    }

    @Test
    public void lightStateShowsTheChosenLightAndSavesItsId() throws Exception {
        HostExample.exampleSetup();
        // Spinner position 1 is Lamp 2; after the wait, the variable rows show its name, unique id
        // and model id.
        HueStateActivity activity = open(HueStateActivity.class, null);
        ((Spinner) activity.findViewById(R.id.light_select_spinner)).setSelection(1);
        HostExample.settle(300);
        assertEquals("Lamp 2", value(activity, R.id.variable_hue_name));
        assertEquals("00:17:88:01:00:00:00:02-0b", value(activity, R.id.variable_hue_uniqueid));
        assertEquals("LCT001", value(activity, R.id.variable_hue_modelid));

        Intent result = save(activity);
        Bundle bundle = result.getBundleExtra(EXTRA_BUNDLE);
        assertEquals("HUE_2.0_STATE_ACTION", bundle.getString("ACTION_TYPE:String"));
        JsonObject config = new JsonParser().parse(bundle.getString("ACTION_EXTRA")).getAsJsonObject();
        // The saved config identifies the light by its unique id, and firing fills %hue_name from
        // the light it names.
        assertEquals("00:17:88:01:00:00:00:02-0b", config.get("lightUniqueId").getAsString());
        assertTrue(result.getStringExtra(EXTRA_BLURB).startsWith("Bridge: " + HostExample.bridgeAddress() + "\nLight: Lamp 2"));

        Intent fired = HostExample.fire(bundle);
        assertEquals(-1, fired.getIntExtra(HostExample.RESULT_CODE, 0));
        assertEquals("Lamp 2", fired.getBundleExtra(HostExample.VARIABLES).getString("%hue_name"));
    }

    @Test
    public void lightStateKeepsTheLightOnReturnAndDropsItForAnotherBridge() throws Exception {
        HostExample.exampleSetup();
        ActivityController<HueStateActivity> controller = start(HueStateActivity.class, null);
        HueStateActivity activity = controller.get();
        ((Spinner) activity.findViewById(R.id.light_select_spinner)).setSelection(1);
        HostExample.settle(300);
        // A second bridge row pointing at an address it cannot reach is added while the screen is
        // open, so the restart reloads a list of two with the first bridge still chosen and Lamp 2
        // still shown.
        AutoHueApplication.getDatabase().getBridgeDao().insert(new Bridge("127.0.0.1:1", "autohueuser", "001788FFFE000002"));

        controller.pause().stop().restart().resume();
        HostExample.settle(1500);
        assertEquals("Lamp 2", value(activity, R.id.variable_hue_name));

        // another bridge that cannot be reached: no light of the first one is saved with it
        ((Spinner) activity.findViewById(R.id.select_bridge_spinner)).setSelection(1);
        HostExample.settle(1500);
        // With the other bridge chosen no light is available, so save returns RESULT_CANCELED.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void lightStateWarnsOfAnotherActionsBundle() throws Exception {
        HostExample.exampleSetup();
        Bundle other = new Bundle();
        other.putString("ACTION_TYPE:String", "HUE_VARIABLE_ACTION");
        // EditVariablesActivity receives a bundle typed HUE_VARIABLE_ACTION and raises a dialog;
        // its negative button finishes the screen with RESULT_CANCELED.
        EditVariablesActivity activity = open(EditVariablesActivity.class, other);
        android.support.v7.app.AlertDialog legacy = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        legacy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        HostExample.settle(100);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void bridgeStateShowsCountsAndSavesTheBridge() throws Exception {
        HostExample.exampleSetup();
        HueBridgeStateActivity activity = open(HueBridgeStateActivity.class, null);
        // The counts 2 and 1 are the lights and groups that exampleSetup leaves on the bridge.
        assertEquals("2", value(activity, R.id.variable_bridge_light_count));
        assertEquals("1", value(activity, R.id.variable_bridge_group_count));

        Intent result = save(activity);
        Bundle bundle = result.getBundleExtra(EXTRA_BUNDLE);
        assertEquals("HUE_2.0_BRIDGE_STATE_ACTION", bundle.getString("ACTION_TYPE:String"));
        // ACTION_EXTRA here is the bridge itself with its address and secret, and firing it
        // returns the light count as %hue_bridge_light_count.
        JsonObject bridge = new JsonParser().parse(bundle.getString("ACTION_EXTRA")).getAsJsonObject();
        assertEquals(HostExample.bridgeAddress(), bridge.get("internalipaddress").getAsString());
        assertEquals("autohueuser", bridge.get("secret").getAsString());
        assertTrue(result.getStringExtra(EXTRA_BLURB).startsWith("Bridge: " + HostExample.bridgeAddress()));

        Intent fired = HostExample.fire(bundle);
        assertEquals(-1, fired.getIntExtra(HostExample.RESULT_CODE, 0));
        assertEquals("2", fired.getBundleExtra(HostExample.VARIABLES).getString("%hue_bridge_light_count"));
    }
}
