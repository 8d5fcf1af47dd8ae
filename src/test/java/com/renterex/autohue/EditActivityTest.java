package com.renterex.autohue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renterex.autohue.Activities.EditActivity;
import com.renterex.autohue.util.HueUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubs.HueBridgeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The legacy Hue editor against the stand-in bridge (find bridge, link-button flow, lights,
 * commands, test, save and restore, and the saved bundle fired).
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    private static final String EXTRA = "com.renterex.autohue.extra.";

    @BeforeClass
    public static void standIns() throws Exception {
        HostExample.startStandIns(0, 0);
    }

    @Before
    public void setUp() {
        HostExample.exampleSetup();
    }

    private static EditActivity open(Bundle bundle) {
        return Robolectric.buildActivity(EditActivity.class, HostExample.editIntent(EditActivity.class, bundle)).setup().get();
    }

    private static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        HostExample.settle(100);
    }

    /** Presses the select-lights button and waits for the bridge's light list dialog. */
    private static AlertDialog lightDialog(Activity activity) throws Exception {
        click(activity, R.id.selectLightButton);
        for (int i = 0; i < 50 && !isLightDialog(ShadowAlertDialog.getLatestAlertDialog()); i++) {
            HostExample.settle(100);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(isLightDialog(dialog));
        return dialog;
    }

    private static boolean isLightDialog(AlertDialog dialog) {
        return dialog != null && dialog.isShowing() && dialog.getListView() != null
                && dialog.getListView().getCount() == 2 && "Lamp 1".equals(dialog.getListView().getAdapter().getItem(0));
    }

    private static void pickLights(Activity activity, int... rows) throws Exception {
        AlertDialog dialog = lightDialog(activity);
        for (int row : rows) {
            shadowOf(dialog).clickOnItem(row);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HostExample.settle(100);
    }

    private static void pickCommand(Activity activity, int commandId) throws Exception {
        click(activity, R.id.commandButton);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(commandId);
        HostExample.settle(100);
    }

    private static Intent save(Activity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.twofortyfouram_locale_menu_save);
        HostExample.settle(100);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }

    private static void seekBars(View view, ArrayList<SeekBar> found) {
        if (view instanceof SeekBar) {
            found.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                seekBars(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void findBridgeFillsTheAddress() throws Exception {
        EditActivity activity = open(null);

        click(activity, R.id.findBridgeButton);
        HostExample.settle(1000);

        assertEquals(HostExample.bridgeAddress(), ((EditText) activity.findViewById(R.id.IpAddressET)).getText().toString());
    }

    @Test
    public void unknownUserIsLinkedWithTheButtonThenLightsAreListed() throws Exception {
        HostExample.hue.setLinkButton(true);
        Context app = RuntimeEnvironment.getApplication();
        HueUtils.saveUsername(app, HostExample.bridgeAddress(), "forgottenuser");
        EditActivity activity = open(null);
        ((EditText) activity.findViewById(R.id.IpAddressET)).setText(HostExample.bridgeAddress());

        lightDialog(activity);

        String linked = HueUtils.getUsername(app, HostExample.bridgeAddress());
        assertNotEquals("forgottenuser", linked);
        assertTrue(HostExample.hue.users().contains(linked));
        assertEquals("Connected", ((TextView) activity.findViewById(R.id.statusTextView)).getText().toString());
    }

    @Test
    public void cancelledLinkingIsReportedOnTheScreen() throws Exception {
        HostExample.hue.setLinkButton(false);
        HueUtils.saveUsername(RuntimeEnvironment.getApplication(), HostExample.bridgeAddress(), "forgottenuser");
        EditActivity activity = open(null);
        ((EditText) activity.findViewById(R.id.IpAddressET)).setText(HostExample.bridgeAddress());

        click(activity, R.id.selectLightButton);
        HostExample.settle(1500);
        Dialog authorizing = ShadowDialog.getLatestDialog();
        assertEquals("Please press the bridge button", shadowOf((AlertDialog) authorizing).getMessage().toString());
        ((AlertDialog) authorizing).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        HostExample.settle(1000);

        // the task reports the abort from its own thread; the toast must still appear
        assertEquals("Authorization process cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("forgottenuser", HueUtils.getUsername(RuntimeEnvironment.getApplication(), HostExample.bridgeAddress()));
    }

    @Test
    public void colourAndBrightnessAreSavedAsHueActionAndRestored() throws Exception {
        EditActivity activity = open(null);
        ((EditText) activity.findViewById(R.id.IpAddressET)).setText(HostExample.bridgeAddress());
        pickLights(activity, 0);
        pickCommand(activity, 3);
        assertEquals(View.GONE, activity.findViewById(R.id.lightToggleButton).getVisibility());
        click(activity, R.id.lifx_select_color_button);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ArrayList<SeekBar> bars = new ArrayList<>();
        seekBars(picker.getWindow().getDecorView(), bars);
        bars.get(0).setProgress(120); // hue: green
        bars.get(1).setProgress(100); // full saturation
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HostExample.settle(100);
        ((SeekBar) activity.findViewById(R.id.brightnessSeekBar)).setProgress(200);

        Intent result = save(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle bundle = result.getBundleExtra(HostExample.EXTRA_BUNDLE);
        assertEquals("HUE_ACTION", bundle.getString("ACTION_TYPE:String"));
        assertEquals(HostExample.bridgeAddress(), bundle.getString(EXTRA + "IPADDRESS"));
        assertEquals(3, bundle.getInt(EXTRA + "COMMAND_ID"));
        assertEquals("{\"effect\":\"none\",\"sat\":255,\"hue\":21840,\"bri\":200}", bundle.getString(EXTRA + "JSON_COMMAND"));
        assertEquals("[1]", bundle.getString(EXTRA + "LIGHT_POSITIONS_LIST"));
        assertFalse(bundle.getBoolean("ALL_LIGHTS_SELECTED:Boolean"));
        assertEquals(EXTRA + "JSON_COMMAND", bundle.getString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS"));
        assertEquals("IP: " + HostExample.bridgeAddress() + "\nLight: Lamp 1\nColour and brightness",
                result.getStringExtra(HostExample.EXTRA_BLURB));
        assertEquals(5000, result.getIntExtra("net.dinglisch.android.tasker.extras.REQUESTED_TIMEOUT", 0));

        EditActivity restored = open(bundle);
        assertEquals("Lamp 1", ((Button) restored.findViewById(R.id.selectLightButton)).getText().toString());
        assertEquals("Colour and brightness", ((Button) restored.findViewById(R.id.commandButton)).getText().toString());
        assertEquals(200, ((SeekBar) restored.findViewById(R.id.brightnessSeekBar)).getProgress());
        assertEquals(View.GONE, restored.findViewById(R.id.lightToggleButton).getVisibility());
        assertEquals(bundle.getString(EXTRA + "JSON_COMMAND"),
                save(restored).getBundleExtra(HostExample.EXTRA_BUNDLE).getString(EXTRA + "JSON_COMMAND"));

        // fired by the host, the saved bundle sets the stand-in light
        assertEquals(-1, HostExample.fire(bundle).getIntExtra(HostExample.RESULT_CODE, 0));
        assertEquals(200, HostExample.hue.lightState("1").get("bri").getAsInt());
        assertEquals(21840, HostExample.hue.lightState("1").get("hue").getAsInt());

        // a new action starts at the address saved last time
        assertEquals(HostExample.bridgeAddress(), ((EditText) open(null).findViewById(R.id.IpAddressET)).getText().toString());
    }

    @Test
    public void toggleOfAllLightsTestsAtTheBridgeAndSaves() throws Exception {
        HostExample.hue.lightState("1").addProperty("on", true);
        HostExample.hue.lightState("2").addProperty("on", true);
        EditActivity activity = open(null);
        ((EditText) activity.findViewById(R.id.IpAddressET)).setText(HostExample.bridgeAddress());
        pickLights(activity, 0, 1);
        pickCommand(activity, 13);
        assertEquals(View.GONE, activity.findViewById(R.id.brightnessRL).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.colorPickLL).getVisibility());
        click(activity, R.id.transitiontime_checkBox);
        ((SeekBar) activity.findViewById(R.id.transitionSeekBar)).setProgress(20);

        click(activity, R.id.testButton);
        for (int i = 0; i < 30 && HostExample.hue.lightState("2").get("on").getAsBoolean(); i++) {
            HostExample.settle(100);
        }

        assertFalse(HostExample.hue.lightState("1").get("on").getAsBoolean());
        assertFalse(HostExample.hue.lightState("2").get("on").getAsBoolean());
        Bundle bundle = save(activity).getBundleExtra(HostExample.EXTRA_BUNDLE);
        assertEquals("{\"on\":\"toggle\",\"transitiontime\":20}", bundle.getString(EXTRA + "JSON_COMMAND"));
        assertTrue(bundle.getBoolean("ALL_LIGHTS_SELECTED:Boolean"));
        assertEquals("[1,2]", bundle.getString(EXTRA + "LIGHT_POSITIONS_LIST"));
        assertEquals("All lights", bundle.getString(EXTRA + "LIGHT_NAME"));
    }

    @Test
    public void bridgeWithoutLightsIsReportedAndNotAskedAgain() throws Exception {
        HueBridgeServer empty = HueBridgeServer.start(0);
        try {
            empty.removeLight("1");
            empty.removeLight("2");
            String address = "127.0.0.1:" + empty.getPort();
            HueUtils.saveUsername(RuntimeEnvironment.getApplication(), address, "autohueuser");
            EditActivity activity = open(null);
            ((EditText) activity.findViewById(R.id.IpAddressET)).setText(address);

            click(activity, R.id.selectLightButton);
            HostExample.settle(1500);

            assertEquals("No lights found on this bridge", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            empty.stop();
        }
    }

    @Test
    public void unreachableBridgeLeavesNoLightAndSavingIsCancelled() throws Exception {
        EditActivity activity = open(null);
        ((EditText) activity.findViewById(R.id.IpAddressET)).setText("127.0.0.1:1");

        click(activity, R.id.selectLightButton);
        HostExample.settle(1500);
        assertEquals("Failed to retrieve lights", ShadowToast.getTextOfLatestToast());

        assertNull(save(activity));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
