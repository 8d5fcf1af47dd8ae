/*
 * Configures one stored lighting action for a plug-in host: it finds a bridge, fetches that
 * bridge's lights, lets the user pick lights and a command, and on finish packs everything into
 * the result bundle that restoreState later unpacks. Control starts in onCreate, which sets
 * defaults, binds views and then restores from the host's bundle. The command chosen in a dialog
 * decides both which controls are visible and which JSON fields buildCommandJson emits. Network
 * work runs in FindBridgeTask, FetchLightsTask and the authorize, blink and set-light tasks, whose
 * results come back on the UI thread and write the shared fields lights, selectedPositions and
 * allLightsSelected. The overridden finish chooses between a cancelled result and a saved one, and
 * each menu exit passes through it.
 */
package com.renterex.autohue.Activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.renterex.autohue.Objects.Constants;
import com.renterex.autohue.db.Bridge;
import com.renterex.autohue.Objects.HueLight;
import com.renterex.autohue.R;
import com.renterex.autohue.bundle.BundleSanitizer;
import com.renterex.autohue.bundle.HueBundleManager;
import com.renterex.autohue.hue.AuthorizeUserAsyncTask;
import com.renterex.autohue.hue.BlinkLightAsyncTask;
import com.renterex.autohue.hue.SetLightAsyncTask;
import com.renterex.autohue.Tasker.TaskerHelper;
import com.renterex.autohue.util.AnalyticsEvents;
import com.renterex.autohue.util.HueUtils;
import com.renterex.autohue.util.NetworkUtils;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class EditActivity extends BasePluginActivity
{

    private EditText ipAddressField;
    private TextView statusTextView;

    private ToggleButton lightToggle;
    private Button commandButton;
    private Button selectLightButton;
    private ImageButton findBridgeButton;

    private Button testButton;

    private Button selectColorButton;
    private TextView selectedColorTV;

    private SeekBar brightnessSeekBar;
    private TextView brightnessValueTV;
    private TextView transitionValueTV;

    private SeekBar transitionSeekBar;

    private Button editTransitionButton;

    /**
     * Shared by fetchLights and authorizeBridge, each of which replaces it with a new dialog; the
     * task callbacks null-check it before dismissing because a callback can arrive before any
     * dialog was assigned.
     */
    private ProgressDialog progressDialog;

    /**
     * ARGB color used to seed the color picker and tint the color button; initDefaults sets it to
     * white and restoreFromJson rebuilds it from stored hue and saturation.
     */
    private int selectedColor;

    /**
     * Light positions as integers, taken from the keys of the bridge's lights JSON; they are the
     * targets of the test command, the source of the cached unique ids, and are stored in the
     * result bundle as a Gson JSON array.
     */
    private ArrayList<Integer> selectedPositions;

    /**
     * Index into R.array.commands_array; the same number selects the visible controls in
     * updateViewsForCommand and the JSON fields in buildCommandJson, so the array order and both
     * switches must stay aligned.
     */
    private int commandId;

    private CheckBox transitionCheckBox;
    /**
     * Transition time in tenths of a second, as the dialog text states (10 = 1 second);
     * buildCommandJson leaves the field out when it equals this starting value of 4 or is
     * negative.
     */
    private int transitionTime = 4;

    private SharedPreferences preferences;
    /**
     * Holds the JSON text read from the bundle; buildUniqueIds returns it unchanged whenever
     * lights is still empty, so a save without fetching keeps the earlier ids.
     */
    private String lightUniqueIds; // Cache of previous light ids, used for last known light ids when failing to fetch lights

    /**
     * Hue in degrees 0 to 360, then saturation and value as fractions 0 to 1; written by the color
     * picker and by hueSatToColor, and read by buildCommandJson when it scales hue and saturation.
     */
    private float[] hsvValues = new float[3];
    /**
     * Set only by the don't-save menu item; finish then returns RESULT_CANCELED instead of
     * building a bundle.
     */
    private boolean dontSave = false;
    /**
     * Filled only by FetchLightsTask; an empty list means the bridge has not been queried yet,
     * which makes selectLight start a fetch instead of opening the dialog.
     */
    private ArrayList<HueLight> lights = new ArrayList<>();
    /**
     * Becomes true when the dialog's OK is pressed with every light checked and more than one
     * light present; it makes the test command target allLightIds and lets finish save even with
     * no positions listed.
     */
    private boolean allLightsSelected = false;

    //region Initialisation, State saving and bundling

    private void bindViews()
    {
        // Each lookup relies on setContentView having inflated edit_activity; onCreate calls this
        // before restoreState, which writes into these views.
        ipAddressField = (EditText) findViewById(R.id.IpAddressET);
        lightToggle = (ToggleButton) findViewById(R.id.lightToggleButton);
        selectedColorTV = (TextView) findViewById(R.id.selectedColorTV);
        statusTextView = (TextView) findViewById(R.id.statusTextView);

        commandButton = (Button) findViewById(R.id.commandButton);
        commandButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCommandDialog();
            }
        });

        testButton = (Button) findViewById(R.id.testButton);
        testButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendTestCommand();
            }
        });

        selectLightButton = (Button) findViewById(R.id.selectLightButton);
        selectLightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectLight();
            }
        });

        selectColorButton = (Button) findViewById(R.id.lifx_select_color_button);
        selectColorButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showColorPicker();
            }
        });

        brightnessValueTV = (TextView) findViewById(R.id.brightnessValueTV);
        transitionValueTV = (TextView) findViewById(R.id.transitionValueTV);

        findBridgeButton = (ImageButton) findViewById(R.id.findBridgeButton);
        findBridgeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                findBridge();
            }
        });


        editTransitionButton = (Button) findViewById(R.id.editTransitionButton);
        editTransitionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The input field is prefilled with the current transitionTime so the user edits
                // the value now in effect rather than starting blank.
                final EditText input = new EditText(EditActivity.this);
                input.setText(Integer.toString(transitionTime));

                new AlertDialog.Builder(EditActivity.this).setTitle("Transition time").setMessage("Set a custom transition time.\n(1 = 100ms, 10 = 1 second)\n\nNote: Long transition times may cause unexpected behaviour").setView(input).setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        String value = input.getText().toString();
                        // isInteger accepts negative numbers too: "-5" passes, the seek bar clamps
                        // at its lower end, transitionTime becomes -5, and buildCommandJson then
                        // omits the field.
                        if (isInteger(value))
                        {
                            int valueInt = Integer.parseInt(value);
                            // The seek bar cannot go above 1200, so larger values are capped
                            // there; transitionTime is assigned after setProgress so the full
                            // value overwrites what the seek bar listener wrote. Example: 1500
                            // gives bar 1200, label "150.0 sec" and transitionTime 1500.
                            if (valueInt > 1200)
                                transitionSeekBar.setProgress(1200);
                            else
                                transitionSeekBar.setProgress(valueInt);

                            // Tenths are turned into seconds for the label, e.g. 25 becomes "2.5
                            // sec".
                            double seconds = valueInt / 10d;
                            transitionValueTV.setText(seconds + " sec");
                            transitionTime = valueInt;
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                }).show();
            }
        });


        transitionCheckBox = (CheckBox) findViewById(R.id.transitiontime_checkBox);
        transitionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only the panel visibility changes here; buildCommandJson checks the checkbox
                // itself, so unchecking leaves transitionTime untouched but drops it from the
                // command.
                if (isChecked)
                    findViewById(R.id.transitionRL).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.transitionRL).setVisibility(View.GONE);
            }
        });

        setupSeekBars();
    }

    private void setupSeekBars()
    {
        brightnessSeekBar = (SeekBar) findViewById(R.id.brightnessSeekBar);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // Kept only to mirror the progress into the label; the command builder reads
            // brightnessSeekBar.getProgress directly.
            int progressValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                progressValue = progress;
                brightnessValueTV.setText("" + progressValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        transitionSeekBar = (SeekBar) findViewById(R.id.transitionSeekBar);
        transitionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Every progress change, including programmatic setProgress calls from the dialog
                // and restoreFromJson, overwrites transitionTime; callers that need a value above
                // 1200 must assign it after calling setProgress.
                transitionTime = progress;
                double seconds = progress / 10d;
                transitionValueTV.setText(seconds + " sec");
            }
        });
    }

    /**
     * Restores only when there is no saved instance state and the host bundle passes
     * isValidHueBundle; otherwise the initDefaults values stand. Any exception, such as bad Gson
     * input or a command id outside the array, propagates to onCreate, which logs it and resets
     * defaults.
     */
    private void restoreState(Bundle savedInstanceState, Bundle localeBundle) throws Exception
    {
        // Restore out state
        if (savedInstanceState == null && HueBundleManager.isValidHueBundle(localeBundle))
        {
            ((EditText)findViewById(R.id.customJSONET)).setText(localeBundle.getString("com.renterex.autohue.extra.JSON_COMMAND"));
            this.allLightsSelected = localeBundle.getBoolean("ALL_LIGHTS_SELECTED:Boolean");
            // The anonymous TypeToken subclass carries the generic type, so Gson yields Integer
            // elements rather than its default numeric type for an untyped list.
            this.selectedPositions = NetworkUtils.getGson().fromJson(localeBundle.getString("com.renterex.autohue.extra.LIGHT_POSITIONS_LIST"), new com.google.gson.reflect.TypeToken<ArrayList<Integer>>()
            {
            }.getType());
            this.selectLightButton.setText(localeBundle.getString("com.renterex.autohue.extra.LIGHT_NAME"));
            this.restoreFromJson(localeBundle.getString("com.renterex.autohue.extra.JSON_COMMAND"));
            this.commandId = localeBundle.getInt("com.renterex.autohue.extra.COMMAND_ID");
            // getCommandName indexes the string array directly, so a stored id outside the array
            // throws here and the restore falls back through onCreate's catch.
            commandButton.setText(getCommandName(commandId));
            ipAddressField.setText(localeBundle.getString("com.renterex.autohue.extra.IPADDRESS"));

            // Cached for buildUniqueIds, which reuses this text when the user saves without
            // fetching lights again.
            lightUniqueIds = localeBundle.getString("LIGHT_UNIQUE_IDS:ArrayList<String>");
        }
    }

    private String getCommandName(int commandId)
    {
        // Reads the same array the command dialog lists, so position n in the dialog and commandId
        // n give the same label.
        String[] commands = getResources().getStringArray(R.array.commands_array);
        return commands[commandId];
    }

    @SuppressWarnings("deprecation")
    private void showLegacyDialog()
    {
        // The flag lives in this activity's private preferences; only "Never show again" sets it,
        // and "Dismiss" leaves it unset so the dialog shows on the next new action.
        if(!preferences.getBoolean("legacy_hue_dialog_shown", false))
            new AlertDialog.Builder(this)
                    .setTitle("Legacy Hue Action")
                    .setMessage(
                            "This is the legacy AutoHue action, we recommend using the Hue 2.0 action instead. " +
                            "However this action still exists to support older configs and for those that prefer this action."
                    )
                    .setPositiveButton("Dismiss", null)
                    .setNegativeButton("Never show again", new DialogInterface.OnClickListener()
                    {
                        @Override public void onClick(DialogInterface dialog, int which)
                        {
                            preferences.edit().putBoolean("legacy_hue_dialog_shown", true).apply();
                        }
                    })
                    .show();
    }


    @SuppressWarnings("deprecation")
    private void initDefaults()
    {
        // getPreferences scopes the store to this activity; onCreate reads the last IP from it and
        // finish writes it back. onCreate's catch calls initDefaults again, which fetches the same
        // store and resets the fields but not views already written by the failed restore.
        preferences = getPreferences(Context.MODE_PRIVATE);

        // Start-up values
        selectedPositions = new ArrayList<>();
        // Command 0 is the first array entry; white color and zeroed HSV mean a fresh action sends
        // saturation 0 and hue 0 until a color is picked.
        commandId = 0;
        selectedColor = Color.WHITE;
        hsvValues[0] = 0f;
        hsvValues[1] = 0f;
        hsvValues[2] = 0f;
        allLightsSelected = false;
    }

    //endregion

    private void setPowerToggleVisibility(boolean b)
    {
        // The set*Visibility helpers share this mapping: true gives VISIBLE and false gives GONE,
        // so hidden controls also give up their layout space.
        int vis = b ? View.VISIBLE : View.GONE;
        findViewById(R.id.powerToggleTV).setVisibility(vis);
        lightToggle.setVisibility(vis);
    }

    private void setTransitionVisibility(boolean b)
    {
        int vis = b ? View.VISIBLE : View.GONE;
        // Showing the transition controls brings back the panel only if the checkbox is already
        // checked; hiding always removes the panel along with the checkbox.
        if(b)
        {
            if(transitionCheckBox.isChecked())
                findViewById(R.id.transitionRL).setVisibility(View.VISIBLE);
        }
        else
            findViewById(R.id.transitionRL).setVisibility(View.GONE);
        transitionCheckBox.setVisibility(vis);
    }


    private void setBrightnessVisibility(boolean b)
    {
        int vis = b ? View.VISIBLE : View.GONE;
        findViewById(R.id.setBrightnessTV).setVisibility(vis);
        brightnessSeekBar.setVisibility(vis);
        brightnessValueTV.setVisibility(vis);
        findViewById(R.id.brightnessRL).setVisibility(vis);
    }


    private void setCustomJsonVisibility(boolean b)
    {
        int vis = b ? View.VISIBLE : View.GONE;
        findViewById(R.id.customJSONTV).setVisibility(vis);
        findViewById(R.id.customJSONET).setVisibility(vis);
    }

    private void setColorPickVisibility(boolean b)
    {
        int vis = b ? View.VISIBLE : View.GONE;
        findViewById(R.id.colorPickLL).setVisibility(vis);
        selectColorButton.setVisibility(vis);
        findViewById(R.id.pickColorTV).setVisibility(vis);
    }

    private void findBridge()
    {
        // Discovery runs off the UI thread; the result, if any, is written into ipAddressField in
        // onPostExecute.
        new FindBridgeTask().execute();
    }

    private void showCommandDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The item position is stored as commandId, so the dialog order defines the ids;
        // buildCommandJson reads the id later, at test or save time.
        builder.setTitle(R.string.select_command).setItems(R.array.commands_array, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int position)
            {
                String[] commands = getResources().getStringArray(R.array.commands_array);
                commandButton.setText(commands[position]);
                commandId = position;
                updateViewsForCommand();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /// <summary>
    /// Adjusts the visible Views depending on selected command
    /// </summary>
    private void updateViewsForCommand()
    {
        // Case numbers match the cases of buildCommandJson; each case shows exactly the controls
        // whose values that command's JSON reads.
        switch (commandId) {
            case 0:

                setPowerToggleVisibility(true);
                setColorPickVisibility(true);
                setBrightnessVisibility(true);
                setCustomJsonVisibility(false);
                setTransitionVisibility(true);

                break;
            case 1:

                setPowerToggleVisibility(true);
                setColorPickVisibility(false);
                setBrightnessVisibility(true);
                setCustomJsonVisibility(false);
                setTransitionVisibility(true);

                break;
            case 2:

                setPowerToggleVisibility(true);
                setColorPickVisibility(true);
                setBrightnessVisibility(false);
                setCustomJsonVisibility(false);
                setTransitionVisibility(true);

                break;
            case 3:

                setPowerToggleVisibility(false);
                setColorPickVisibility(true);
                setBrightnessVisibility(true);
                setCustomJsonVisibility(false);
                setTransitionVisibility(true);

                break;
            case 4:

                setPowerToggleVisibility(true);
                setColorPickVisibility(false);
                setBrightnessVisibility(false);
                setCustomJsonVisibility(false);
                setTransitionVisibility(true);

                break;
            case 5: // Set Color

                setPowerToggleVisibility(false);
                setColorPickVisibility(true);
                setBrightnessVisibility(false);
                setCustomJsonVisibility(false);
                setTransitionVisibility(true);

                break;
            case 6: // Set Brightness

                setPowerToggleVisibility(false);
                setColorPickVisibility(false);
                setBrightnessVisibility(true);
                setCustomJsonVisibility(false);
                setTransitionVisibility(true);

                break;
            // Cases 7 to 11 send fixed JSON with no user values, so every control is hidden,
            // including the transition checkbox.
            case 7:
                setPowerToggleVisibility(false);
                setColorPickVisibility(false);
                setBrightnessVisibility(false);
                setCustomJsonVisibility(false);
                setTransitionVisibility(false);
                break;
            case 8:
                setPowerToggleVisibility(false);
                setColorPickVisibility(false);
                setBrightnessVisibility(false);
                setCustomJsonVisibility(false);
                setTransitionVisibility(false);
                break;
            case 9:
                setPowerToggleVisibility(false);
                setColorPickVisibility(false);
                setBrightnessVisibility(false);
                setCustomJsonVisibility(false);
                setTransitionVisibility(false);
                break;
            case 10:
                setPowerToggleVisibility(false);
                setColorPickVisibility(false);
                setBrightnessVisibility(false);
                setCustomJsonVisibility(false);
                setTransitionVisibility(false);
                break;
            case 11:
                setPowerToggleVisibility(false);
                setColorPickVisibility(false);
                setBrightnessVisibility(false);
                setCustomJsonVisibility(false);
                setTransitionVisibility(false);
                break;
            // Only the custom JSON field is shown, because buildCommandJson returns that text as
            // the whole command.
            case 12: // custom command
                setPowerToggleVisibility(false);
                setColorPickVisibility(false);
                setBrightnessVisibility(false);
                setCustomJsonVisibility(true);
                setTransitionVisibility(false);
                break;
            // The toggle command sends a fixed "on" value, so only the transition controls remain.
            case 13:
                setPowerToggleVisibility(false);
                setColorPickVisibility(false);
                setBrightnessVisibility(false);
                setCustomJsonVisibility(false);
                setTransitionVisibility(true);
                break;
        }
    }

    private void selectLight()
    {
        // After a successful fetch FetchLightsTask calls selectLight again, which then finds
        // lights and opens the dialog; with zero lights it shows a toast instead, so no fetch loop
        // starts.
        if (lights.isEmpty())
        {
            // Need to load lights
            fetchLights();
        }
        else
            showLightSelectionDialog();

    }

    private void showLightSelectionDialog()
    {
        // Backup the selected positions in case the user decides to cancel
        final ArrayList<Integer> previouslySelectedPositions = (ArrayList<Integer>) selectedPositions.clone();

        // Show dialog for user to select light
        String[] lightNames = new String[this.lights.size()];
        boolean[] selectionArray = new boolean[this.lights.size()];
        // Names and check states are indexed by the light's place in the list; a light whose
        // position does not parse as an integer is shown unchecked.
        for (HueLight light : this.lights)
        {
            int index = lights.indexOf(light);
            lightNames[index] = light.getName();

            if (isInteger(light.getPosition()))
                selectionArray[index] = this.selectedPositions.contains(Integer.parseInt(light.getPosition()));
            // When all lights were saved as selected, every box starts checked even if
            // selectedPositions does not list each position.
            if (this.allLightsSelected)
                selectionArray[index] = true; // override selection array
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.select_light);
        dialogBuilder.setMultiChoiceItems(lightNames, selectionArray, new DialogInterface.OnMultiChoiceClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked)
            {
                String lightPosition = lights.get(which).getPosition();
                if (!isInteger(lightPosition))
                {
                    Log.e("EditActivity", "Position not an int!");
                }
                else
                {
                    // The position is parsed again from the light; only integer positions reach
                    // selectedPositions.
                    int position = Integer.parseInt(lights.get(which).getPosition());

                    // Checking a light adds its position and blinks it on the bridge at the typed
                    // IP, using the username stored for that IP, so the user can see which light
                    // it is.
                    if (isChecked)
                    {
                        // add to array
                        selectedPositions.add(position);

                        String ipAddr = ipAddressField.getText().toString();
                        BlinkLightAsyncTask blinkTask = new BlinkLightAsyncTask(HueUtils.getUsername(getApplicationContext(), ipAddr));
                        blinkTask.execute(ipAddr, Integer.toString(position));
                    }
                    else
                    {
                        // remove from array if present
                        int index = selectedPositions.indexOf(position);
                        // indexOf then remove(int index) removes by value; passing the position
                        // straight to remove would pick the int overload and delete by index.
                        // Example: positions [3, 7], unchecking 7 gives index 1, and remove(1)
                        // leaves [3].
                        if (index != -1)
                        {
                            selectedPositions.remove(index);
                        }
                    }
                }
            }
        }).setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Branch order matters: a single selection is tested first, so on a bridge with
                // one light the button shows that light's name and allLightsSelected stays false.
                // A count equal to the light count means every light is checked.
                if (selectedPositions.size() == 1)
                {
                    // single light selected
                    String lightName = findLightName(selectedPositions.get(0));
                    selectLightButton.setText(lightName);
                    allLightsSelected = false;
                }
                else if (selectedPositions.size() == lights.size())
                {
                    // all lights selected
                    String allText = getResources().getString(R.string.all_lights);
                    allLightsSelected = true;
                    selectLightButton.setText(allText);
                }
                else if (selectedPositions.isEmpty())
                {
                    // No lights selected
                    selectedPositions = previouslySelectedPositions;
                    // An empty choice puts back the selection held before the dialog opened, so OK
                    // cannot leave the action with fewer lights than it had before.
                    Toast.makeText(getApplicationContext(), "Select at least one light", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Multiple lights selected
                    selectLightButton.setText(getSelectedLightNames());
                    // More than one but not all: the button lists the selected names joined by
                    // commas.
                    allLightsSelected = false;
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            // Cancel swaps back to the snapshot, undoing every check and uncheck made in the
            // dialog; allLightsSelected is left as it was.
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Reset to previous selection
                selectedPositions = previouslySelectedPositions;
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void fetchLights()
    {
        // The IP is read once here and passed to the task, so later edits to the field do not
        // affect this fetch.
        final String ipAddr = ipAddressField.getText().toString();

        final FetchLightsTask task = new FetchLightsTask();
        // The task starts before the dialog is built; if it is cancelled, AsyncTask skips
        // onPostExecute, so handleLightsResponse does not run for it.
        task.execute(ipAddr);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Retrieving lights. Please wait...");
        progressDialog.setMessage("Retrieving Lights...");
        // Not cancelable by back or outside touch; the Cancel button is the only way out, and it
        // also stops the task.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                statusTextView.setText("Cancelled");
                statusTextView.setTextColor(Color.RED);
                task.cancel(true);
                dialog.dismiss();
            }
        });

        progressDialog.show();

    }

    /**
     * Linear scan over the fetched lights; a position not on the bridge yields "Unknown", which
     * then becomes the button text.
     */
    private String findLightName(int lightId)
    {
        for (HueLight light : lights)
        {
            if (isInteger(light.getPosition()) && Integer.parseInt(light.getPosition()) == lightId)
            {
                return light.getName();
            }
        }
        return "Unknown";
    }

    /**
     * Names follow the bridge's light order, not the order of selection. Example: "Desk, Lamp, "
     * loses its last two characters and becomes "Desk, Lamp".
     */
    private String getSelectedLightNames()
    {
        StringBuilder names = new StringBuilder();
        for (HueLight light : lights)
        {
            if (isInteger(light.getPosition()) && selectedPositions.contains(Integer.parseInt(light.getPosition())))
                names.append(light.getName()).append(", ");
        }
        // Drop the trailing separator
        names.delete(names.length() - 2, names.length());
        return names.toString();
    }


    /**
     * True only when parseInt succeeds, so null, empty, non-numeric and out-of-range text such as
     * "3000000000" all give false, while "-5" gives true.
     */
    public static boolean isInteger(String s)
    {
        boolean isValidInteger = false;

        try
        {
            Integer.parseInt(s);
            isValidInteger = true;
        }
        catch (NumberFormatException | NullPointerException ex)
        {
            // s is not an integer
        }
        return isValidInteger;
    }

    /**
     * Uses the same builder as the saved action, so the test sends exactly what would be stored
     * for the current controls.
     */
    private void sendTestCommand()
    {
        String command = buildCommandJson();
        String ipAddr = ipAddressField.getText().toString();

        // With all lights selected the task gets SetLightAsyncTask.allLightIds() instead of the
        // explicit position list.
        if(allLightsSelected)
        {
            SetLightAsyncTask task = new SetLightAsyncTask(ipAddr, command, SetLightAsyncTask.allLightIds(), HueUtils.getUsername(getApplicationContext(), ipAddr));
            task.execute();
        }else{
            SetLightAsyncTask task = new SetLightAsyncTask(ipAddr, command, this.selectedPositions, HueUtils.getUsername(getApplicationContext(), ipAddr));
            task.execute();
        }
    }

    /**
     * Builds the command body for the selected commandId from the current controls; each case
     * writes only the fields its visible controls supply.
     */
    private String buildCommandJson()
    {
        String cmd = "";
        JSONObject obj = new JSONObject();

        try
        {
            switch (commandId)
            {
                case 0:


                    obj.put("effect", "none");
                    obj.put("on", lightToggle.isChecked());
                    // Saturation 0 to 1 becomes 0 to 255, e.g. 0.5 gives 127; hue in degrees times
                    // 182 gives 0 to 65520, e.g. 180 degrees gives 32760. The casts truncate.
                    obj.put("sat", (int) (hsvValues[1] * 255));
                    obj.put("hue", (int) (hsvValues[0] * 182));
                    obj.put("bri", brightnessSeekBar.getProgress());
                    // transitiontime is written only when the checkbox is checked and the value is
                    // neither the starting 4 nor negative; this rule repeats in each case that
                    // supports transitions.
                    if(transitionCheckBox.isChecked() && transitionTime != 4 && transitionTime >= 0)
                        obj.put("transitiontime", transitionTime);

                    break;
                case 1:
                    obj.put("on", lightToggle.isChecked());
                    obj.put("bri", brightnessSeekBar.getProgress());
                    if(transitionCheckBox.isChecked() && transitionTime != 4 && transitionTime >= 0)
                        obj.put("transitiontime", transitionTime);
                    break;
                case 2:
                    obj.put("effect", "none");
                    obj.put("on", lightToggle.isChecked());
                    obj.put("sat", (int) (hsvValues[1] * 255));
                    obj.put("hue", (int) (hsvValues[0] * 182));

                    if(transitionCheckBox.isChecked() && transitionTime != 4 && transitionTime >= 0)
                        obj.put("transitiontime", transitionTime);
                    break;
                case 3:

                    obj.put("effect", "none");
                    obj.put("sat", (int) (hsvValues[1] * 255));
                    obj.put("hue", (int) (hsvValues[0] * 182));
                    obj.put("bri", brightnessSeekBar.getProgress());

                    if(transitionCheckBox.isChecked() && transitionTime != 4 && transitionTime >= 0)
                        obj.put("transitiontime", transitionTime);
                    break;
                case 4:

                    obj.put("on", lightToggle.isChecked());

                    if(transitionCheckBox.isChecked() && transitionTime != 4 && transitionTime >= 0)
                        obj.put("transitiontime", transitionTime);


                    break;
                case 5: // Set Color

                    obj.put("effect", "none");
                    obj.put("sat", (int) (hsvValues[1] * 255));
                    obj.put("hue", (int) (hsvValues[0] * 182));

                    if(transitionCheckBox.isChecked() && transitionTime != 4 && transitionTime >= 0)
                        obj.put("transitiontime", transitionTime);

                    break;
                case 6: // Set Brightness

                    obj.put("bri", brightnessSeekBar.getProgress());

                    if(transitionCheckBox.isChecked() && transitionTime != 4 && transitionTime >= 0)
                        obj.put("transitiontime", transitionTime);

                    break;
                // Cases 7 to 9 write only an "alert" value and ignore all controls.
                case 7:
                    obj.put("alert", "select");
                    break;
                case 8:
                    obj.put("alert", "lselect");
                    break;

                case 9:
                    obj.put("alert", "none");
                    break;
                case 10: // Enable color loop
                    obj.put("effect", "colorloop");
                    break;
                case 11: // Color loop off
                    obj.put("effect", "none");
                    break;
                case 12: // Custom command
                {
                    // The custom text is returned exactly as typed, bypassing JSONObject, so this
                    // case never reaches the toString below or the JSONException handler.
                    cmd = ((EditText) findViewById(R.id.customJSONET)).getText().toString();
                    return cmd;
                }
                case 13: // power toggle
                {
                    // "on" holds the string "toggle" instead of a boolean; restoreFromJson checks
                    // for this value before reading "on" as a boolean.
                    obj.put("on", "toggle");

                    if(transitionCheckBox.isChecked() && transitionTime != 4 && transitionTime >= 0)
                        obj.put("transitiontime", transitionTime);
                    break;
                }

            }

            // Reached by each case except 12; a commandId outside 0 to 13 matches no case and
            // yields "{}".
            cmd = obj.toString();
        }
        catch (JSONException e)
        {
            Log.e("EditActivity", "Failed to build command string");
        }
        // After a JSONException cmd still holds its initial value, and that is what is returned
        // and stored.
        return cmd;
    }

    /**
     * Writes straight into the shared hsvValues so a restored action sends the same hue and
     * saturation it was saved with; value is forced to 1 so the preview color is at full
     * brightness.
     */
    private int hueSatToColor(float hue, float sat)
    {
        hsvValues[0] = hue;
        hsvValues[1] = sat;
        hsvValues[2] = 1;
        return Color.HSVToColor(hsvValues);
    }

    private void showColorPicker()
    {
        // The picker opens on the current selectedColor with the alpha slider hidden, since only
        // hue and saturation are sent.
        final afzkl.development.colorpickerview.dialog.ColorPickerDialog picker = new afzkl.development.colorpickerview.dialog.ColorPickerDialog(this, selectedColor);
        picker.setAlphaSliderVisible(false);
        picker.setTitle("Pick a Color");
        picker.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // hsvValues is replaced by a new array taken from the picked color, so its value
                // component is the color's own rather than the 1 set by hueSatToColor.
                hsvValues = colorToHsv(picker.getColor());
                selectedColor = picker.getColor();
                selectColorButton.setBackgroundColor(selectedColor);
                selectColorButton.setTextColor(selectedColor);
                // The label shows the raw float degrees and saturation fraction, not the scaled
                // bridge values.
                selectedColorTV.setText("Hue: " + hsvValues[0] + "\nSat: " + hsvValues[1]);
            }
        });

        picker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        picker.show();
    }

    /**
     * Returns a new array on each call, so callers may keep it without sharing it with Color's
     * internals.
     */
    private float[] colorToHsv(int color)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv;
    }

    private void authorizeBridge()
    {
        // The callbacks wrap UI work in runOnUiThread so the dialogs and toasts run on the main
        // thread whichever thread invokes them.
        final AuthorizeUserAsyncTask authorizeUserAsyncTask = new AuthorizeUserAsyncTask(getApplicationContext(), new AuthorizeUserAsyncTask.AuthorizeUserCallback()
        {
            @Override
            public void onAuthorized(boolean success)
            {
                if (success)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // On success the authorization dialog is dismissed and lights are
                            // fetched again; that fetch creates a new progressDialog and, if the
                            // response is authorized now, opens the selection dialog.
                            if(progressDialog != null)
                                progressDialog.dismiss();

                            // Successfully authenticated with bridge
                            // Now fetch all lights
                            fetchLights();

                        }
                    });
                }
                else
                {
                    // Failed to authorize user
                    // Show toast
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(progressDialog != null)
                                progressDialog.dismiss();
                            Toast.makeText(EditActivity.this, "Unable to authorize user, please press the bridge button and try again", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onAborted(final boolean userCancelled)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(progressDialog != null)
                            progressDialog.dismiss();
                        // Failed to authorize user
                        // Show toast
                        if (userCancelled)
                            Toast.makeText(EditActivity.this, "Authorization process cancelled", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(EditActivity.this, "Failed to authorize with bridge, check bridge Ip", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // The task starts before the dialog shows; the message asks the user to press the bridge
        // button while it runs.
        authorizeUserAsyncTask.execute(ipAddressField.getText().toString());

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Authorizing");
        progressDialog.setMessage("Please press the bridge button");
        progressDialog.setCancelable(false);
        // Cancel marks the status red and cancels the task with interruption, then dismisses the
        // dialog.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                statusTextView.setText("Cancelled");
                statusTextView.setTextColor(Color.RED);
                authorizeUserAsyncTask.cancel(true);
                dialog.dismiss();
            }
        });

        progressDialog.show();
    }

    /**
     * Keeps only positions that exist on the freshly fetched bridge, in bridge order and without
     * duplicates, since each light position is a unique JSON key. Example: selected [3, 7] with
     * bridge lights 1 and 3 becomes [3].
     */
    private void pruneSelectedPositions()
    {
        ArrayList<Integer> newSelectedPositions = new ArrayList<>();
        for(HueLight light : lights)
        {
            if (isInteger(light.getPosition()))
            {
                int pos = Integer.parseInt(light.getPosition());
                if (selectedPositions.contains(pos))
                    newSelectedPositions.add(pos);
            }
        }
        selectedPositions = newSelectedPositions;
    }

    /**
     * Rebuilds controls from a stored command; each field is optional, so a command lacking a
     * field leaves that control at its default.
     */
    private void restoreFromJson(final String jsonObject)
    {
        // Restore the other views
        try
        {
            final JSONObject obj = new JSONObject(jsonObject);
            if(obj.has("hue") && obj.has("sat"))
            {
                // Get the hue/sat values and build a color
                float hue = (float) (obj.getInt("hue") / 182d);
                // The inverse of buildCommandJson's scaling: 32760 / 182 gives 180.0 degrees and
                // 127 / 255 gives about 0.498.
                float sat = (float) (obj.getInt("sat") / 255d);
                selectedColor = hueSatToColor(hue, sat);
                selectColorButton.setBackgroundColor(selectedColor);
                selectColorButton.setTextColor(selectedColor);
                selectedColorTV.setText("Hue: " + hue + "\nSat: " + sat);
            }

            if(obj.has("bri"))
            {
                // Restore brightness level
                int brightness = obj.getInt("bri");
                // setProgress fires the brightness listener, which updates the label too; the
                // explicit setText covers the case where the progress was already this value.
                brightnessSeekBar.setProgress(brightness);
                brightnessValueTV.setText("" + brightness);
            }

            // The toggle command stores "toggle" instead of a boolean
            if(obj.has("on") && !"toggle".equals(obj.optString("on")))
            {
                // Restore on/off toggle
                boolean on = obj.getBoolean("on");
                lightToggle.setChecked(on);
            }

            if(obj.has("transitiontime"))
            {
                // Checking the box fires its listener, which shows the transition panel.
                transitionCheckBox.setChecked(true);
                int time = obj.getInt("transitiontime");
                Log.d("AutoHue", "Restored Transition time: " + time);
                // Up to 1200 the seek bar listener sets transitionTime and the label; above that
                // the bar is capped and both are set by hand afterwards, so the full stored value
                // survives.
                if ( time <= 1200)
                    transitionSeekBar.setProgress(time);
                else
                {
                    // Time to high for seekBar
                    transitionSeekBar.setProgress(1200);
                    double seconds = time / 10d;
                    transitionValueTV.setText(seconds + " sec");
                    transitionTime = time; // Save new time
                }

            }

        } catch (JSONException e)
        {
            // A parse failure part way through leaves earlier fields restored and later ones at
            // their defaults.
            Log.d("AutoHue", "Failed to create JSONObject when restoring settings");
        }
    }

    private Bundle buildResultBundle()
    {
        // HueBundleManager creates the base bundle, and restoreState only accepts bundles that
        // isValidHueBundle passes.
        Bundle resultBundle = HueBundleManager.createHueBundle();
        resultBundle.putInt("com.renterex.AutoHue.extra.INT_VERSION_CODE", Constants.getVersionCode(this));

        // These keys match the ones restoreState reads, so any rename must change both places.
        resultBundle.putString("com.renterex.autohue.extra.IPADDRESS", ipAddressField.getText().toString());
        resultBundle.putInt("com.renterex.autohue.extra.COMMAND_ID", commandId);
        resultBundle.putString("com.renterex.autohue.extra.JSON_COMMAND", buildCommandJson());
        resultBundle.putString("com.renterex.autohue.extra.LIGHT_NAME", selectLightButton.getText().toString());
        resultBundle.putBoolean("ALL_LIGHTS_SELECTED:Boolean", allLightsSelected);
        resultBundle.putString("LIGHT_UNIQUE_IDS:ArrayList<String>", buildUniqueIds()); // Need to cache ids as well to add further resilience
        // Stored as a Gson JSON array string, which restoreState parses back with a TypeToken.
        resultBundle.putString("com.renterex.autohue.extra.LIGHT_POSITIONS_LIST", NetworkUtils.getGson().toJson(this.selectedPositions));

        // When the host supports it, the JSON command key is marked for variable replacement so
        // the host can substitute its variables inside the command text.
        if (TaskerHelper.TaskerResult.hostSupportsVariableReplacement(this))
            TaskerHelper.TaskerResult.setVariableReplaceKeys(resultBundle, new String[]{"com.renterex.autohue.extra.JSON_COMMAND"});

        return resultBundle;
    }

    private String buildUniqueIds()
    {
        // Without fetched lights there is nothing to map positions to, so the cached text from the
        // bundle is returned as is, or null when none was restored.
        if (lights.isEmpty())
        {
            return lightUniqueIds;
        }
        else
        {
            ArrayList<String> ids = new ArrayList<>();
            for(HueLight light : lights)
            {
                // Collects the unique ids of the selected lights in bridge order and serializes
                // them with Gson.
                if(isInteger(light.getPosition()) && selectedPositions.contains(Integer.parseInt(light.getPosition())))
                    ids.add(light.getUniqueid());
            }
            return NetworkUtils.getGson().toJson(ids);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateActionBarSubtitle()
    {
        // The subtitle shows the breadcrumb built from the calling intent and the plug-in name.
        getActionBar().setSubtitle(
                com.plugin.helper.PackageUtils.generateBreadcrumb(getApplicationContext(), getIntent(), getString(R.string.plugin_name)));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateTitle() {
        // Uses the calling package's label as the title; if that package cannot be looked up, the
        // exception is ignored and the title stays unchanged.
        CharSequence applicationTitle = null;
        try {
            applicationTitle = getPackageManager().getApplicationLabel(
                    getPackageManager().getApplicationInfo(getCallingPackage(), 0));
        } catch (PackageManager.NameNotFoundException ignored) { }
        if (null != applicationTitle)
            setTitle(applicationTitle);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateActionBarIcon()
    {
        // Enables the home arrow handled in onMenuItemSelected, then tries to use the calling
        // package's icon, ignoring a missing package.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            getActionBar().setIcon(getPackageManager().getApplicationIcon(getCallingPackage()));
        } catch (PackageManager.NameNotFoundException ignored) { }
    }

    /**
     * Blocking HTTP GET through the shared client that returns the whole body as text and lets
     * IOException propagate; it is called only from doInBackground, keeping network work off the
     * main thread.
     */
    String fetchUrl(final String url) throws IOException
    {
        final Request request = new com.squareup.okhttp.Request.Builder().url(url).build();
        return NetworkUtils.getClient().newCall(request).execute().body().string();
    }

    /**
     * Runs discovery in the background and writes the first bridge's IP into the address field on
     * the UI thread.
     */
    private class FindBridgeTask extends AsyncTask<Void, Void, String>
    {
        protected String discoverBridgeAddress(Void ... params)
        {
            // Use the meethue n upnp api to discover the other bridges on the network
            String nUPnPResponse;
            try
            {
                // Any IOException, including a network failure, turns into null, which
                // handleBridgeResult reports with a "not found" toast.
                nUPnPResponse = fetchUrl(Constants.HUE_DISCOVERY_BASE + "nupnp");
            } catch (IOException e)
            {
                Log.e("EditActivity", "Failed find bridge with nUpnp");
                nUPnPResponse = null;
            }
            return nUPnPResponse;
        }

        protected void handleBridgeResult(String response)
        {
            // Expect a json array with Bridge objects
            if(response == null)
                Toast.makeText(getApplicationContext(), getString(R.string.bridge_not_found), Toast.LENGTH_SHORT).show();
            else
            {
                // Parse the response
                try {
                    // When several bridges are listed, only the first one's IP is used; an empty
                    // array or malformed JSON shows the same "not found" toast.
                    Bridge[] nUpnPBridges = NetworkUtils.getGson().fromJson(response, Bridge[].class);
                    if(nUpnPBridges != null && nUpnPBridges.length > 0)
                    {
                        String internalIpAddr = nUpnPBridges[0].getIpAddress();
                        ipAddressField.setText(internalIpAddr);
                    }
                    else
                        Toast.makeText(getApplicationContext(), getString(R.string.bridge_not_found), Toast.LENGTH_SHORT).show();
                }
                catch (JsonSyntaxException ex)
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.bridge_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected String doInBackground(Void... params)
        {
            return discoverBridgeAddress(params);
        }

        @Override
        protected void onPostExecute(String response)
        {
            handleBridgeResult(response);
        }
    }

    /**
     * Takes the bridge IP as params[0], queries its lights and hands the raw body to
     * handleLightsResponse on the UI thread.
     */
    private class FetchLightsTask extends AsyncTask<String, Void, String>
    {
        protected String fetchLightsJson(String ... params)
        {
            String lightsResponse;
            try
            {
                lightsResponse = fetchUrl("http://" + params[0] + "/api/" + HueUtils.getUsername(getApplicationContext(), params[0]) + "/lights");
            } catch (IOException e)
            {
                Log.e("EditActivity", "Failed to retrieve Hue lights");
                lightsResponse = null;
            }
            return lightsResponse;
        }

        protected void handleLightsResponse(String response)
        {
            // Dismissed before branching, because each branch either finishes here or opens a
            // dialog of its own.
            if (progressDialog != null)
                progressDialog.dismiss(); // Short action, don't need progress after this

            if(response == null || response.length() == 0)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_retrieve_lights), Toast.LENGTH_SHORT).show();
            }
            else if (!Constants.isAuthorized(response))
            {
                // User not authorized with bridge, start authorize procedure.
                // Dismiss progress dialog as a new dialog will be shown
                progressDialog.dismiss();
                // Starts authorization, whose success path calls fetchLights again, so this
                // handler runs once more with the new credentials.
                authorizeBridge();

            }
            else
            {
                // Parse the response
                try {
                    JSONObject obj = new JSONObject(response);

                    // Each top-level key is a light's position on the bridge, and each value is
                    // that light's JSON object.
                    Iterator<String> positions = obj.keys();

                    // The list is cleared before refilling so lights from an earlier fetch do not
                    // linger; a parse failure part way leaves a partial list.
                    lights.clear();
                    while (positions.hasNext())
                    {
                        String pos = positions.next();
                        String lightJson = obj.getString(pos);
                        HueLight light = NetworkUtils.getGson().fromJson(lightJson, HueLight.class);
                        // The position is not taken from the parsed light object, so it is set
                        // from the key here.
                        light.setPosition(pos);
                        // Add to array
                        lights.add(light);
                    }

                    // Pruning runs after the list is complete so positions missing from this
                    // bridge are dropped before the dialog reads selectedPositions.
                    pruneSelectedPositions();

                    statusTextView.setText("Connected");

                    // show dialog to select light; with no lights, selectLight would fetch again
                    if (lights.isEmpty())
                        Toast.makeText(getApplicationContext(), "No lights found on this bridge", Toast.LENGTH_SHORT).show();
                    else
                        selectLight();
                } catch (JSONException e)
                {
                    Log.e("EditActivity", "Failed to parse hue lights: " + response);
                } catch (JsonSyntaxException ex)
                {
                    Log.e("EditActivity", "Failed to parse hue lights: " + response);
                }
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            return fetchLightsJson(params);
        }

        @Override
        protected void onPostExecute(String response)
        {
            handleLightsResponse(response);
        }
    }


    // Lifecycle

    @Override
    public boolean onMenuItemSelected(
            final int featureId,
            final MenuItem item)
    {
        // Home, save and don't-save each end in finish(); only don't-save sets dontSave first, so
        // home and save both go through the saving branch of finish.
        final boolean result;

        final int id = item.getItemId();
        if (android.R.id.home == id)
        {
            // If the user chooses the back button, just bail. Don't worry about saving state or anything
            // like that.

            finish();
            result = true;
        }
        else if (R.id.twofortyfouram_locale_menu_help == id)
        {
            try
            {
                // Opens the help page in a browser; any failure, such as no activity able to
                // handle the intent, is swallowed.
                startActivity(
                        new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://lights-help.example/#tutorials")));
            } catch (final Exception ignored){}
            result = true;
        }
        else if (R.id.twofortyfouram_locale_menu_dontsave == id)
        {
            dontSave = true;
            finish();
            result = true;
        }
        else if (R.id.twofortyfouram_locale_menu_save == id)
        {
            finish();
            result = true;
        }
        else
        {
            // Other items fall through to the default options handling.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // Order matters: the bundles are sanitized before they are read, the layout is set before
        // bindViews, and the views are bound before restoreState writes into them.
        super.onCreate(savedInstanceState);
        AnalyticsEvents.startLegacyHueEdit(this);

        BundleSanitizer.clearIntentBundleIfCorrupt(getIntent());

        final Bundle localeBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        BundleSanitizer.clearIfCorrupt(localeBundle);

        setContentView(R.layout.edit_activity);

        // The keyboard stays hidden at start even though the IP field is editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Newer versions show the calling app's label as the title; older ones show the breadcrumb
        // text instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            updateTitle();
        else
        {
            setTitle(
                    com.plugin.helper.PackageUtils.generateBreadcrumb(getApplicationContext(), getIntent(), getString(R.string.plugin_name)));
        }

        initDefaults();
        bindViews();
        // The last saved IP, or a default prefix, fills the field first; a valid host bundle then
        // overwrites it with the action's own IP.
        ipAddressField.setText(preferences.getString("com.renterex.autohue.extra.IPADDRESS", "192.168.1."));

        // Any failure while restoring leaves a clean default state instead of ending the activity.
        try
        {
            // Restore bundle
            restoreState(savedInstanceState, localeBundle);
        }
        catch (Exception ex)
        {
            Log.d("AutoHue", "Failed to restore from bundle. Starting Clean.");
            initDefaults();
        }

        // A missing host bundle means a new action, so the legacy notice is offered only when
        // creating, not when editing.
        if(localeBundle == null) // new action, nothing to edit
        {
            showLegacyDialog();
        }

        // For command 0 the views are left as the layout inflated them; every other id applies its
        // visibility set.
        if(commandId != 0)
            updateViewsForCommand(); // Hide unwanted views
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // Inflates the help, save and don't-save items that onMenuItemSelected handles.
        getMenuInflater().inflate(R.menu.twofortyfouram_locale_help_save_dontsave, menu);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            updateActionBarSubtitle();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            updateActionBarIcon();

        return true;
    }

    @Override
    public void finish()
    {
        // The don't-save item discards everything, including the IP preference, which is written
        // only in the saving branch.
        if (dontSave)
        {
            setResult(RESULT_CANCELED);
        }
        else
        {
            // If the user chose to save the locale setting.

            if(selectedPositions.isEmpty() && !allLightsSelected)
            {
                // With no positions and no all-lights flag there is no target, so the result is
                // cancelled and the method returns early to avoid a second setResult.
                setResult(RESULT_CANCELED);
                super.finish();
                return;
            }

            final Intent resultIntent = new Intent();

            // The bundle is built from the current views at finish time, so unsaved edits made
            // just before leaving are included.
            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", buildResultBundle());

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("com.renterex.autohue.extra.IPADDRESS", ipAddressField.getText().toString());
            // commit writes synchronously, so the IP is stored before the activity goes away and
            // is prefilled next time.
            editor.commit();

            resultIntent.putExtra(
                    "com.twofortyfouram.locale.intent.extra.BLURB",
                    buildBlurb(getApplicationContext()));

            // When the host runs actions synchronously, the result asks it for a 5000 ms timeout.
            if(TaskerHelper.TaskerResult.hostSupportsSynchronousExecution(getIntent().getExtras()))
                TaskerHelper.TaskerResult.requestTimeoutMS(resultIntent, 5000);

            setResult(RESULT_OK, resultIntent);
        }

        super.finish();
    }

    private String buildBlurb(final Context context)
    {
        // Three lines of IP, light label and command label, cut to the host's maximum length; a
        // 60-character blurb with a limit of 50 keeps only the first 50 characters.
        final int maxBlurbLength =
                context.getResources().getInteger(R.integer.twofortyfouram_locale_maximum_blurb_length);

        String value = "IP: " + ipAddressField.getText().toString() + "\n";
        value += "Light: " + selectLightButton.getText() + "\n";
        value += "" + commandButton.getText();
        if (value.length() > maxBlurbLength)
        {
            return value.substring(0, maxBlurbLength);
        }

        return value;
    }
}
