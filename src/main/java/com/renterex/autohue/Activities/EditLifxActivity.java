/*
 * Edits one legacy light action for a plugin host: text fields hold every command parameter as a
 * string, and seek bars, toggles and color pickers only write into those fields. The user enters a
 * token, fetches the account's lights through FetchLightsTask, picks some in a multi-choice
 * dialog, and can run the chosen command on each selected light as a test. On finish,
 * createResultBundle packs the fields, the selected ids, allLights and the two color ints into the
 * host result with a short blurb, and restoreState reads the same keys back. onCreate must call
 * bindViews before restoreState, since restoring writes into the bound views.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import com.renterex.autohue.Objects.Constants;
import com.renterex.autohue.Objects.LifxConfig;
import com.renterex.autohue.Objects.LifxState;
import com.renterex.autohue.R;
import com.renterex.autohue.Tasker.TaskerHelper;
import com.renterex.autohue.bundle.BundleSanitizer;
import com.renterex.autohue.bundle.LifxBundle;
import com.renterex.autohue.preferences.TokenStore;
import com.renterex.autohue.hue.lifx.LifxBreatheTask;
import com.renterex.autohue.hue.lifx.LifxBrightnessTask;
import com.renterex.autohue.hue.lifx.LifxColorTask;
import com.renterex.autohue.hue.lifx.LifxPowerTask;
import com.renterex.autohue.hue.lifx.LifxPulseTask;
import com.renterex.autohue.hue.lifx.LifxToggleTask;
import com.renterex.autohue.util.AnalyticsEvents;
import com.renterex.autohue.util.NetworkUtils;
import com.google.gson.JsonParseException;
import com.plugin.helper.PackageUtils;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * This is the "edit" activity for the Lifx action.
 */

public class EditLifxActivity extends BasePluginActivity {

	/**
	 * Each holds one command parameter as text. getConfigFromViews copies them verbatim, so a
	 * typed value is kept as typed even if no seek bar produced it.
	 */
	private EditText tokenEditText, colorEditText, fromColorEditText, powerEditText, periodEditText, cyclesEditText, persistEditText, peakEditText, dutyCycleEditText, durationEditText, brightnessEditText;
	private Spinner commandSpinner;
	private Button selectLightsButton, selectColorButton, selectFromColorButton;
	private AlertDialog lightsDialog;
	/**
	 * Created by fetchLights and dismissed in FetchLightsTask.showResult; null until the first
	 * fetch.
	 */
	ProgressDialog progressDialog;
	/**
	 * Set only by the don't-save menu item, just before finish(), which then returns
	 * RESULT_CANCELED.
	 */
	private boolean dontSave = false;
	/**
	 * ARGB ints from the color pickers, used for the buttons' backgrounds and saved under their
	 * own bundle keys; the hex text in the color fields is what goes into the config.
	 */
	private int color, fromColor;

	/**
	 * Null until FetchLightsTask has loaded the account's lights. It is written on the background
	 * thread and never restored from a bundle, so after a restore the lights are fetched again
	 * before the dialog opens.
	 */
	LifxState[] lights;
	/**
	 * Ids chosen in the lights dialog. onCreate starts it empty and restoreState never leaves it
	 * null; Cancel and an empty Ok replace it with a copy taken when the dialog opened.
	 */
	ArrayList<String> selectedLightIds;
	/**
	 * True when the last accepted selection covered every fetched light; finish accepts the action
	 * with this flag even if the id list is empty.
	 */
	boolean allLights = false;

	/**
	 * Formats with two decimals and a point whatever the device locale, e.g. 0.37f gives "0.37"
	 * where the default locale could give "0,37".
	 */
	private String formatPercent(float value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * Called from onCreate only when no host bundle came in. Dismiss leaves the flag unset, so the
	 * notice comes back next time; only the negative button stores it, in this activity's private
	 * preferences.
	 */
	private void showLegacyDialog() {
		final SharedPreferences shownPrefs = getPreferences(Context.MODE_PRIVATE);
		final boolean shownDialog = shownPrefs.getBoolean("legacy_lifx_dialog_shown", false);

		if (!shownDialog) {
			AlertDialog.Builder builder = new AlertDialog.Builder(EditLifxActivity.this)
					.setTitle("Legacy Lifx Action")
					.setMessage("This is the legacy AutoLifx action, we recommend using the Lifx 2.0 action " +
							"instead. However this action still exists to support older configs and for those that prefer this action.")
					.setPositiveButton("Dismiss", null)
					.setNegativeButton("Never show again", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							shownPrefs.edit().putBoolean("legacy_lifx_dialog_shown", true).apply();
						}
					});
			builder.show();
		}
	}

	/**
	 * Spinner positions 0 to 5 are toggle, power, color, breathe, pulse and brightness, the same
	 * order runTestCommand uses. Brightness is hidden up front and shown only in case 5, so the
	 * other cases need not mention it; a position outside 0 to 5 changes nothing else. Only power
	 * and color show the transition time.
	 */
	private void setFieldVisibility(int selectedCommand) {
		View transitionLayout = findViewById(R.id.lifx_transitiontime_ll);
		View powerLayout = findViewById(R.id.lifx_power_ll);
		View colorLayout = findViewById(R.id.lifx_color_ll);
		View periodLayout = findViewById(R.id.lifx_period_ll);
		View cyclesLayout = findViewById(R.id.lifx_cycles_ll);
		View fromColorLayout = findViewById(R.id.lifx_from_color_ll);
		View persistLayout = findViewById(R.id.lifx_persist_ll);
		View peakLayout = findViewById(R.id.lifx_peak_ll);
		View dutyCycleLayout = findViewById(R.id.lifx_dutycycle_ll);
		View brightnessLayout = findViewById(R.id.lifx_brightness_ll);

		brightnessLayout.setVisibility(View.GONE);

		switch (selectedCommand) {
			case 0://toggle
				transitionLayout.setVisibility(View.GONE);
				powerLayout.setVisibility(View.GONE);
				colorLayout.setVisibility(View.GONE);
				periodLayout.setVisibility(View.GONE);
				cyclesLayout.setVisibility(View.GONE);
				fromColorLayout.setVisibility(View.GONE);
				persistLayout.setVisibility(View.GONE);
				peakLayout.setVisibility(View.GONE);
				dutyCycleLayout.setVisibility(View.GONE);

				break;
			case 1://power
				transitionLayout.setVisibility(View.VISIBLE);
				powerLayout.setVisibility(View.VISIBLE);
				colorLayout.setVisibility(View.GONE);
				periodLayout.setVisibility(View.GONE);
				cyclesLayout.setVisibility(View.GONE);
				fromColorLayout.setVisibility(View.GONE);
				persistLayout.setVisibility(View.GONE);
				peakLayout.setVisibility(View.GONE);
				dutyCycleLayout.setVisibility(View.GONE);
				break;
			case 2://color
				colorLayout.setVisibility(View.VISIBLE);
				powerLayout.setVisibility(View.VISIBLE);
				transitionLayout.setVisibility(View.VISIBLE);
				periodLayout.setVisibility(View.GONE);
				cyclesLayout.setVisibility(View.GONE);
				fromColorLayout.setVisibility(View.GONE);
				persistLayout.setVisibility(View.GONE);
				peakLayout.setVisibility(View.GONE);
				dutyCycleLayout.setVisibility(View.GONE);
				break;
			case 3://breathe
				transitionLayout.setVisibility(View.GONE);
				powerLayout.setVisibility(View.VISIBLE);
				colorLayout.setVisibility(View.VISIBLE);
				periodLayout.setVisibility(View.VISIBLE);
				cyclesLayout.setVisibility(View.VISIBLE);
				fromColorLayout.setVisibility(View.VISIBLE);
				persistLayout.setVisibility(View.VISIBLE);
				peakLayout.setVisibility(View.VISIBLE);
				dutyCycleLayout.setVisibility(View.GONE);
				break;
			case 4://pulse
				transitionLayout.setVisibility(View.GONE);
				powerLayout.setVisibility(View.VISIBLE);
				colorLayout.setVisibility(View.VISIBLE);
				periodLayout.setVisibility(View.VISIBLE);
				cyclesLayout.setVisibility(View.VISIBLE);
				fromColorLayout.setVisibility(View.VISIBLE);
				persistLayout.setVisibility(View.VISIBLE);
				peakLayout.setVisibility(View.GONE);
				dutyCycleLayout.setVisibility(View.VISIBLE);
				break;
			case 5://brightness
				transitionLayout.setVisibility(View.GONE);
				powerLayout.setVisibility(View.GONE);
				colorLayout.setVisibility(View.GONE);
				periodLayout.setVisibility(View.GONE);
				cyclesLayout.setVisibility(View.GONE);
				fromColorLayout.setVisibility(View.GONE);
				persistLayout.setVisibility(View.GONE);
				peakLayout.setVisibility(View.GONE);
				dutyCycleLayout.setVisibility(View.GONE);
				brightnessLayout.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Reads back the keys createResultBundle writes, from either the host's bundle or the instance
	 * state. A missing int key reads as 0, so the spinner falls back to toggle and both colors to
	 * fully transparent. Setting field text does not move the seek bars or toggles, so those
	 * controls may not match the restored values.
	 */
	private void restoreState(final Bundle bundle) {
		Log.i("EditLifxActivity", "Restoring from: " + bundle.toString());

		// The listener attached in bindViews reacts to this selection, so the matching fields are
		// shown.
		commandSpinner.setSelection(bundle.getInt("BUNDLE_SELECTED_COMMAND:Int"));

		color = bundle.getInt("BUNDLE_COLOR:Int");
		selectColorButton.setBackgroundColor(color);
		fromColor = bundle.getInt("BUNDLE_FROM_COLOR:Int");
		selectFromColorButton.setBackgroundColor(fromColor);

		// lights is not restored, so getLightsSummary later keeps this saved text until lights are
		// fetched.
		selectLightsButton.setText(bundle.getString("BUNDLE_SELECTED_LIGHT_NAME:String"));

		LifxConfig config = NetworkUtils.getGson().fromJson(bundle.getString("BUNDLE_CONFIG_OBJECT_JSON:String"), LifxConfig.class);
		colorEditText.setText(config.color);
		fromColorEditText.setText(config.from_color);
		powerEditText.setText(config.power);
		periodEditText.setText(config.period);
		peakEditText.setText(config.peak);
		dutyCycleEditText.setText(config.dutyCycle);
		persistEditText.setText(config.persist);
		cyclesEditText.setText(config.cycles);
		durationEditText.setText(config.duration);
		brightnessEditText.setText(config.brightness);

		allLights = bundle.getBoolean("BUNDLE_ALL_LIGHTS_BOOLEAN:Boolean");
		// Gson needs a TypeToken to rebuild the generic ArrayList<String> written by
		// createResultBundle.
		selectedLightIds = NetworkUtils.getGson().fromJson(bundle.getString("BUNDLE_SELECTED_LIGHT_IDS:ArrayList-String"), new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
		}.getType());
		// A missing key gives null, which is replaced so later contains and add calls have a list.
		if (selectedLightIds == null) {
			selectedLightIds = new ArrayList<>();
		}
	}

	/**
	 * Called from FetchLightsTask.loadLights on its background thread, so the synchronous commit()
	 * does not block the UI. Uses the same preferences name and key that getSavedToken reads.
	 */
	private void saveToken(String token) {
		TokenStore tokenStore = new TokenStore(this, getSharedPreferences("TOKEN", Context.MODE_PRIVATE));
		tokenStore.edit().putString("lifx_tok", token).commit();
	}

	/**
	 * fromPicker chooses which color is edited: true for the from color shown for breathe and
	 * pulse, false for the main color. The dialog starts at that color's current int.
	 */
	private void showColorPicker(boolean fromPicker) {
		final ColorPickerDialog colorDialog;
		if (fromPicker) {
			colorDialog = new ColorPickerDialog(this, fromColor);
		} else {
			colorDialog = new ColorPickerDialog(this, color);
		}

		colorDialog.setAlphaSliderVisible(false);

		colorDialog.setTitle("Pick a Color");
		colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Masks off the alpha byte and prints six hex digits, e.g. 0xFF3366CC becomes
				// "#3366CC"; the alpha slider is hidden, so alpha carries nothing.
				String hexColor = String.format("#%06X", (0xFFFFFF & colorDialog.getColor()));
				Button button;
				EditText text;
				if (fromPicker) {
					button = (Button) findViewById(R.id.lifx_select_from_color_button);
					text = (EditText) findViewById(R.id.lifx_from_color_et);
					fromColor = colorDialog.getColor();
				} else {
					button = (Button) findViewById(R.id.lifx_select_color_button);
					text = (EditText) findViewById(R.id.lifx_color_et);
					color = colorDialog.getColor();
				}

				button.setBackgroundColor(colorDialog.getColor());
				text.setText(hexColor);
			}
		});
		// Cancel writes nothing, so the previous color and text stay.
		colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		colorDialog.show();
	}

	/**
	 * Joins the lights summary and the selected command's name with a newline, then cuts the text
	 * to the host's maximum blurb length, e.g. a limit of 60 keeps only the first 60 characters.
	 */
	private String getBlurb(Context context) {
		final int maxBlurbLength = context.getResources().getInteger(R.integer.twofortyfouram_locale_maximum_blurb_length);
		String blurb = getLightsSummary() + "\n" + getResources().getStringArray(R.array.lifx_commands_array)[commandSpinner.getSelectedItemPosition()];

		if (blurb.length() > maxBlurbLength) {
			blurb = blurb.substring(0, maxBlurbLength);
		}
		return blurb;
	}

	/**
	 * Finds every view, prefills the token, and wires each control to write into its text field;
	 * getConfigFromViews reads only the text fields. A seek bar or toggle change overwrites
	 * whatever was typed there.
	 */
	private void bindViews() {
		tokenEditText = (EditText) findViewById(R.id.lifx_token_et);
		// Prefilled from the token a previous successful fetch stored; blank when none was saved.
		tokenEditText.setText(getSavedToken());

		colorEditText = (EditText) findViewById(R.id.lifx_color_et);
		fromColorEditText = (EditText) findViewById(R.id.lifx_from_color_et);
		powerEditText = (EditText) findViewById(R.id.lifx_power_et);
		periodEditText = (EditText) findViewById(R.id.lifx_period_et);
		peakEditText = (EditText) findViewById(R.id.lifx_peak_et);
		dutyCycleEditText = (EditText) findViewById(R.id.lifx_dutycycle_et);
		persistEditText = (EditText) findViewById(R.id.lifx_persist_et);
		cyclesEditText = (EditText) findViewById(R.id.lifx_cycles_et);
		durationEditText = (EditText) findViewById(R.id.lifx_transitiontime_value_et);
		brightnessEditText = (EditText) findViewById(R.id.lifx_brightness_et);

		ToggleButton powerStateToggle = (ToggleButton) findViewById(R.id.power_state_lifx_toggleButton);
		selectLightsButton = (Button) findViewById(R.id.select_lights_lifx_button);

		View testCommandButton = findViewById(R.id.test_command_lifx_button);
		testCommandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runTestCommand();
			}
		});

		ToggleButton persistToggle = (ToggleButton) findViewById(R.id.lifx_persist_checkbox);

		persistToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored as text because config.persist is a string.
				String checkedString = isChecked ? "true" : "false";
				EditText persistEditText = (EditText) findViewById(R.id.lifx_persist_et);
				persistEditText.setText(checkedString);
			}
		});

		powerStateToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				EditText powerText = (EditText) findViewById(R.id.lifx_power_et);
				// getPowerValue also turns "true" or "false" typed by hand into these words.
				powerText.setText(isChecked ? "on" : "off");
			}
		});

		selectLightsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectLights();
			}
		});

		selectColorButton = (Button) findViewById(R.id.lifx_select_color_button);
		selectColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showColorPicker(false);
			}
		});

		selectFromColorButton = (Button) findViewById(R.id.lifx_select_from_color_button);
		selectFromColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showColorPicker(true);
			}
		});

		commandSpinner = (Spinner) findViewById(R.id.lifx_command_spinner);
		// Selecting a command only changes which fields are visible; hidden fields keep their text
		// and are still saved by getConfigFromViews.
		commandSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setFieldVisibility(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		SeekBar transitionTimeSeekbar = (SeekBar) findViewById(R.id.lifx_transitiontime_seekbar);
		transitionTimeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				EditText durationEditText = (EditText) findViewById(R.id.lifx_transitiontime_value_et);
				// Progress is written as a plain integer, e.g. 250 becomes "250".
				durationEditText.setText(Integer.toString(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		SeekBar cyclesSeekBar = (SeekBar) findViewById(R.id.lifx_cycles_seekbar);
		cyclesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				EditText cyclesEditText = (EditText) findViewById(R.id.lifx_cycles_et);
				cyclesEditText.setText(Integer.toString(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		SeekBar dutySeekBar = (SeekBar) findViewById(R.id.lifx_dutycycle_seekbar);
		dutySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				EditText dutyCycleEditText = (EditText) findViewById(R.id.lifx_dutycycle_et);
				// Progress is read as hundredths, e.g. 37 becomes "0.37"; brightness and peak use
				// the same scaling.
				dutyCycleEditText.setText(formatPercent(((float) progress / 100)));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		SeekBar brightnessSeekbar = (SeekBar) findViewById(R.id.lifx_brightness_seekbar);
		brightnessSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				EditText brightnessEditText = (EditText) findViewById(R.id.lifx_brightness_et);
				brightnessEditText.setText(formatPercent(((float) progress / 100)));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		SeekBar peakSeekBar = (SeekBar) findViewById(R.id.lifx_peak_seekbar);
		peakSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				EditText peakEditText = (EditText) findViewById(R.id.lifx_peak_et);
				peakEditText.setText(formatPercent(((float) progress / 100)));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		SeekBar periodSeekBar = (SeekBar) findViewById(R.id.lifx_period_seekbar);
		periodSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				EditText periodEditText = (EditText) findViewById(R.id.lifx_period_et);
				// Period, like cycles and transition time, is stored as the raw integer progress.
				periodEditText.setText(Integer.toString(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});


		// Linkify turns web addresses in the help text into spans, and LinkMovementMethod makes
		// them respond to taps inside the dialog's custom TextView.
		View.OnClickListener tokenHelpClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv = new TextView(EditLifxActivity.this);
				SpannableString ss = new SpannableString(getString(R.string.token_info_dialog_content_text));
				Linkify.addLinks(ss, Linkify.WEB_URLS);
				tv.setText(ss);
				tv.setMovementMethod(LinkMovementMethod.getInstance());

				AlertDialog.Builder tokenHelpBuilder = new AlertDialog.Builder(EditLifxActivity.this)
						.setTitle(getString(R.string.info))
						.setCancelable(true)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("Dismiss", null)
						.setView(tv);
				tokenHelpBuilder.create().show();
			}
		};

		View tokenHelpButton = findViewById(R.id.token_help_button);
		tokenHelpButton.setOnClickListener(tokenHelpClickListener);
	}

	/**
	 * Runs the current command once per selected light, each as its own task started from the
	 * loop; the views are read again for every light. With no selection it shows a toast and
	 * starts nothing.
	 */
	private void runTestCommand() {
		if (selectedLightIds == null || selectedLightIds.isEmpty()) {
			Toast.makeText(getBaseContext(), "Select a light first", Toast.LENGTH_SHORT).show();
		} else {
			for (String lightId : selectedLightIds) {
				switch (commandSpinner.getSelectedItemPosition()) {
					case 0:
						// Toggle receives a fresh empty config rather than the view values.
						new LifxToggleTask(getApplicationContext(), null, new LifxConfig(), lightId).execute();
						break;
					case 1:
						new LifxPowerTask(getApplicationContext(), null, getConfigFromViews(), lightId).execute();
						break;
					case 2:
						new LifxColorTask(getApplicationContext(), null, getConfigFromViews(), lightId).execute();
						break;
					case 3:
						new LifxBreatheTask(getApplicationContext(), null, getConfigFromViews(), lightId).execute();
						break;
					case 4:
						new LifxPulseTask(getApplicationContext(), null, getConfigFromViews(), lightId).execute();
						break;
					case 5:
						new LifxBrightnessTask(getApplicationContext(), null, getConfigFromViews(), lightId).execute();
						break;
				}
			}
		}
	}

	/**
	 * Opens the multi-choice dialog once lights are loaded; otherwise starts a fetch whose success
	 * calls back into this method. The dialog edits selectedLightIds live as boxes are ticked, so
	 * a copy is kept to restore on Cancel or an empty Ok.
	 */
	private void selectLights() {
		if (lights == null) {
			//no lights loaded yet, fetch them first
			fetchLights();
		} else {
			// clone() gives a shallow copy, enough here since the list holds immutable strings.
			final ArrayList<String> previousLights = (ArrayList<String>) selectedLightIds.clone();

			String[] lightsStringArray = new String[lights.length];
			final String[] lightsIdsArray = new String[lights.length];
			boolean[] checkArray = new boolean[lights.length];
			for (int x = 0; x < lights.length; x++) {
				lightsStringArray[x] = lights[x].getLabel();
				lightsIdsArray[x] = lights[x].getId();

				// Boxes start checked for ids already selected; saved ids of lights the account no
				// longer lists get no box.
				checkArray[x] = selectedLightIds.contains(lights[x].getId());
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select Lights");
			builder.setMultiChoiceItems(lightsStringArray, checkArray, new DialogInterface.OnMultiChoiceClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which,
									boolean isChecked) {
					// which indexes lights in the same order the label array was built.
					String toModify = lights[which].getId();

					if (isChecked) {
						// The contains check keeps duplicates out of the list.
						if (!selectedLightIds.contains(toModify)) {
							selectedLightIds.add(toModify);
						}
					} else if (selectedLightIds.contains(toModify)) {
						selectedLightIds.remove(
								selectedLightIds.indexOf(
										toModify
								)
						);
					}
				}
			});

			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Ids of lights the account no longer has are dropped first, so the size
					// comparison counts fetched lights only. An empty selection is refused and the
					// previous one restored. The button text and allLights are then left as they were.
					selectedLightIds.retainAll(Arrays.asList(lightsIdsArray));
					if (selectedLightIds.size() == 0) {
						Toast.makeText(EditLifxActivity.this, "Select at least one light", Toast.LENGTH_SHORT).show();
						selectedLightIds = previousLights;
					} else if (selectedLightIds.size() == lights.length) {
						// Equal counts mean every fetched light is chosen, since retainAll removed
						// unknown ids and add skips duplicates; e.g. 3 of 3 gives "All Lights".
						allLights = true;
						selectLightsButton.setText(getLightsSummary());
					} else {
						allLights = false;
						selectLightsButton.setText(getLightsSummary());
					}
				}
			});

			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Ticks made in the dialog were applied to the old list object; pointing the
					// field at the copy drops them.
					selectedLightIds = previousLights;
				}
			});

			lightsDialog = builder.create();
			lightsDialog.show();
		}
	}

	/**
	 * With lights loaded, returns "All Lights" when the counts match, otherwise the labels of
	 * selected lights joined by ", ". Example: Desk and Lamp selected out of three builds "Desk,
	 * Lamp, ", and cutting the last two characters gives "Desk, Lamp". Math.max keeps an empty
	 * result empty instead of using a negative index. Ids with no fetched light add nothing.
	 */
	private String getLightsSummary() {
		String summaryString = "";

		if (selectedLightIds != null && lights != null) {
			if (selectedLightIds.size() == lights.length) {
				summaryString = "All Lights";
			} else {
				for (String lightId : selectedLightIds) {
					for (LifxState light : lights) {
						if (light.getId().equals(lightId)) {
							summaryString = summaryString + light.getLabel() + ", ";
						}
					}
				}
				summaryString = summaryString.substring(0, Math.max(0, summaryString.length() - 2));
			}
		} else {
			//lights not loaded, keep the current button text
			summaryString = selectLightsButton.getText().toString();
		}
		return summaryString;
	}

	/**
	 * The task starts before the dialog is built, yet onPostExecute runs on the main thread only
	 * after this method returns, so progressDialog is set by then. Cancel stops the task, and a
	 * cancelled AsyncTask does not call onPostExecute, so no toast or dialog follows.
	 */
	private void fetchLights() {
		FetchLightsTask fetchLightsTask = new FetchLightsTask();
		fetchLightsTask.execute(tokenEditText.getText().toString());

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Searching...");
		progressDialog.setMessage("Retrieving LIFX lights...");
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fetchLightsTask.cancel(true);
				dialog.dismiss();
			}
		});
		progressDialog.show();
	}

	/**
	 * Loads the account's lights with the token text on a background thread and, back on the main
	 * thread, either reopens the selection dialog or shows a failure toast.
	 */
	private class FetchLightsTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Runs on the background thread and writes lights directly. Network failures and
		 * unparsable bodies return false and leave lights unchanged; a parsed empty array still
		 * returns true but saves no token.
		 */
		protected Boolean loadLights(String... tokens) {
			try {
				String lifxResponse = requestLights(tokens[0]);
				lights = NetworkUtils.getGson().fromJson(lifxResponse, LifxState[].class);

			} catch (IOException e) {
				Log.e("EditLifxActivity", "Could not retrieve lifx lights");
				return false;
			} catch (JsonParseException e) {
				Log.e("EditLifxActivity", "Could not parse lifx lights");
				return false;
			}

			//Token worked if we could fetch lights
			if (lights != null && lights.length != 0) {
				saveToken(tokens[0]);
			}
			return true;
		}

		/**
		 * Sends a blocking GET to the all-lights path with a bearer token and returns the whole
		 * response body as text, so it must not run on the main thread.
		 */
		String requestLights(String token) throws IOException {
			Headers headers = new Headers.Builder()
					.add("Content-Type", "application/x-www-form-urlencoded")
					.add("Authorization", "Bearer " + token)
					.build();

			Request request = new Request.Builder()
					.headers(headers)
					.url(Constants.LIFX_API_BASE + "/v1/lights/all")
					.build();

			return NetworkUtils.getClient().newCall(request).execute().body().string();
		}

		/**
		 * Runs on the main thread after the fetch. On success it calls selectLights again, which
		 * now finds lights set and opens the dialog.
		 */
		protected void showResult(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (result) {
				selectLights();
			} else {
				Toast.makeText(EditLifxActivity.this,
						"Failed to retrieve lights, check token",
						Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return loadLights(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showResult(result);
		}
	}

	/**
	 * Writes every value restoreState reads, under the same keys, plus the version code. The
	 * button text is stored as the light name so a restore can show the summary without fetching
	 * lights. When the host supports variable replacement, only the config JSON key is registered
	 * for it.
	 */
	private Bundle createResultBundle() {
		Bundle result = LifxBundle.createLifxBundle();
		result.putInt("BUNDLE_VERSION_CODE:Int", Constants.getVersionCode(this));

		LifxConfig config = getConfigFromViews();

		result.putString("BUNDLE_CONFIG_OBJECT_JSON:String", NetworkUtils.getGson().toJson(config));
		result.putInt("BUNDLE_COLOR:Int", color);
		result.putInt("BUNDLE_FROM_COLOR:Int", fromColor);

		result.putInt("BUNDLE_SELECTED_COMMAND:Int", commandSpinner.getSelectedItemPosition());
		result.putBoolean("BUNDLE_ALL_LIGHTS_BOOLEAN:Boolean", allLights);
		result.putString("BUNDLE_SELECTED_LIGHT_IDS:ArrayList-String", NetworkUtils.getGson().toJson(selectedLightIds));
		result.putString("BUNDLE_SELECTED_LIGHT_NAME:String", selectLightsButton.getText().toString());

		if (TaskerHelper.TaskerResult.hostSupportsVariableReplacement(this)) {
			TaskerHelper.TaskerResult.setVariableReplaceKeys(result, new String[]{"BUNDLE_CONFIG_OBJECT_JSON:String"});
		}

		return result;
	}

	/**
	 * Copies each field's text as is, except power, which goes through getPowerValue. Empty fields
	 * give empty strings, not nulls.
	 */
	private LifxConfig getConfigFromViews() {
		LifxConfig config = new LifxConfig();
		config.color = colorEditText.getText().toString();
		config.from_color = fromColorEditText.getText().toString();
		config.power = getPowerValue();
		config.period = periodEditText.getText().toString();
		config.cycles = cyclesEditText.getText().toString();
		config.persist = persistEditText.getText().toString();
		config.dutyCycle = dutyCycleEditText.getText().toString();
		config.peak = peakEditText.getText().toString();
		config.duration = durationEditText.getText().toString();
		config.brightness = brightnessEditText.getText().toString();
		return config;
	}

	/**
	 * "true" and "false", in any case, become "on" and "off"; every other value, empty included,
	 * is returned unchanged, e.g. "TRUE" gives "on" and "on" stays "on".
	 */
	private String getPowerValue() {
		String powerValue = powerEditText.getText().toString();
		if (!TextUtils.isEmpty(powerValue)) {
			if (powerValue.equalsIgnoreCase("true")) {
				powerValue = "on";
			} else if (powerValue.equalsIgnoreCase("false")) {
				powerValue = "off";
			}
		}
		return powerValue;
	}

	/**
	 * Only called on API 11 and up, as checked in onCreateOptionsMenu.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setActionBarSubtitle() {
		getActionBar().setSubtitle(PackageUtils.generateBreadcrumb(getApplicationContext(), getIntent(), getString(R.string.plugin_name)));
	}

	/**
	 * Only called on API 14 and up. Shows the calling app's icon; if that package cannot be found,
	 * the default icon stays.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setupActionBarIcon() {
		getActionBar().setDisplayHomeAsUpEnabled(true);

		try {
			getActionBar().setIcon(getPackageManager().getApplicationIcon(this.getCallingPackage()));
		} catch (PackageManager.NameNotFoundException e) {
			//ignore;
		}
	}

	/**
	 * Returns "" when no token was saved, which leaves the token field blank.
	 */
	private String getSavedToken() {
		TokenStore tokenStore = new TokenStore(this, getSharedPreferences("TOKEN", Context.MODE_PRIVATE));
		return tokenStore.getString("lifx_tok", "");
	}

	/**
	 * Don't-save, or no chosen lights without allLights, cancels; otherwise the bundle and blurb
	 * go back with RESULT_OK. super.finish() comes last so the result is set before the activity
	 * closes.
	 */
	@Override
	public void finish() {
		if (dontSave) {
			setResult(RESULT_CANCELED);
		} else if ((selectedLightIds == null || selectedLightIds.isEmpty())
				&& !allLights) {
			setResult(RESULT_CANCELED);
		} else {
			final Intent resultIntent = new Intent();
			resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", createResultBundle());
			resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", getBlurb(getApplicationContext()));

			// For hosts that wait on the action, a 5000 ms timeout is requested in the result.
			if (TaskerHelper.TaskerResult.hostSupportsSynchronousExecution(getIntent().getExtras())) {
				TaskerHelper.TaskerResult.requestTimeoutMS(resultIntent, 5000);
			}

			setResult(RESULT_OK, resultIntent);
		}
		super.finish();
	}

	/**
	 * Sets white as both default colors and an empty selection, binds the views, then restores
	 * from the host bundle or, when recreated, from the bundle onSaveInstanceState stored.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnalyticsEvents.startLegacyLifxEdit(this);

		setContentView(R.layout.edit_lifx_activity);

		/*
		 * Default the soft keyboard to be hidden when the activity starts
		 */
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		color = getResources().getColor(android.R.color.white);
		fromColor = color;

		// Must exist before any dialog or finish reads it, even when nothing is restored.
		selectedLightIds = new ArrayList<>();

		bindViews();

		final Bundle localeBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

		/*
		 * If savedInstanceState isn't null, then the Activity is being
		 * recreated (due to rotating device, etc.) so the edit is restored
		 * from the bundle onSaveInstanceState stored
		 */
		BundleSanitizer.clearIfCorrupt(localeBundle);

		// The host bundle wins on a first start; when the activity is recreated with a host
		// bundle, the else branch restores the user's unsaved edits instead.
		if ((null == savedInstanceState || localeBundle == null) && LifxBundle.isLifxBundle(localeBundle)) {
			restoreState(localeBundle);
		} else if (savedInstanceState != null) {
			restoreState(savedInstanceState.getBundle("com.twofortyfouram.locale.intent.extra.BUNDLE"));
		}

		// Only an action opened without a host bundle shows the legacy notice.
		if (localeBundle == null) {
			showLegacyDialog();
		}
	}

	/**
	 * The stored bundle has the same shape as the host's, so onCreate's else branch can pass it to
	 * restoreState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The selection, colors and allLights are fields, not views, so they are kept here.
		outState.putBundle("com.twofortyfouram.locale.intent.extra.BUNDLE", createResultBundle());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Inflates the help, save and don't-save items and sets up the action bar on API levels that
	 * have one; returns true so the menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.twofortyfouram_locale_help_save_dontsave, menu);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setActionBarSubtitle();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setupActionBarIcon();
		}

		return true;
	}

	/**
	 * Home and save both close through finish(), which saves unless one of its checks cancels;
	 * don't-save sets the flag first so finish sees it. Other items go to
	 * super.onOptionsItemSelected.
	 */
	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		final boolean result;

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;
			case R.id.twofortyfouram_locale_menu_help:
				/*
				 * When the help button is pressed, launch web browser to show
				 * the help page for this Locale Plug-in.
				 */
				try {
					// Any failure to open a browser is swallowed, and the item still counts as
					// handled.
					startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri
							.parse("http://autohue.example/#tutorials")));
				} catch (final Exception e) {
				}
				result = true;
				break;
			case R.id.twofortyfouram_locale_menu_dontsave:
				dontSave = true;
				finish();
				result = true;
				break;
			case R.id.twofortyfouram_locale_menu_save:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}
}
