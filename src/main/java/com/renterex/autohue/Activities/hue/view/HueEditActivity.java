/*
 * Edits a Hue action setting by picking a bridge, some lights or groups on it, and a JSON command,
 * then returns them to the calling host as a result bundle. SelectorPresenterImpl loads bridges
 * and bridge data and answers through the HueEditView methods, which switch between the loading,
 * error, no-bridge and content panels. Option views report changes through onDataChanged, which
 * rebuilds the command JSON from the enabled options. That option map is saved next to the
 * HueActionConfig so both can be restored. selectedBridge is the shared state that restoreState,
 * onItemSelected, the test and retry buttons and the save path read or set.
 */
package com.renterex.autohue.Activities.hue.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.util.Pair;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.renterex.autohue.Activities.hue.custom.BridgeSpinnerAdapter;
import com.renterex.autohue.Activities.hue.custom.LightSelectorLayout;
import com.renterex.autohue.Activities.hue.custom.optionviews.BaseOptionView;
import com.renterex.autohue.Activities.hue.presenter.SelectorPresenter;
import com.renterex.autohue.Activities.hue.presenter.SelectorPresenterImpl;
import com.renterex.autohue.Activities.managehuebridge.ManageHueBridgeActivity;
import com.renterex.autohue.AutoHueApplication;
import com.renterex.autohue.Objects.HueActionConfig;
import com.renterex.autohue.Receivers.ActionType;
import com.renterex.autohue.R;
import com.renterex.autohue.Tasker.TaskerHelper;
import com.renterex.autohue.bundle.BundleSanitizer;
import com.renterex.autohue.util.AnalyticsEvents;
import com.renterex.autohue.util.BatteryOptimisationDialog;
import com.renterex.autohue.util.NetworkUtils;
import com.renterex.autohue.db.Bridge;
import timber.log.Timber;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HueEditActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, BaseOptionView.OnDataChangedListener, HueEditView {

    /**
     * Created in onCreate and detached in onDestroy; load and test requests go to it, and its
     * answers come back through the HueEditView callbacks below.
     */
    private SelectorPresenter presenter;
    private HueEditViewHolder viewHolder;

    /**
     * Replaced on each showBridges call; onItemSelected maps a spinner position back to a Bridge
     * through it, so it has to match the adapter the spinner currently holds.
     */
    private BridgeSpinnerAdapter bridgeAdapter;

    //Selection data;
    private Bridge selectedBridge;

    /**
     * Pretty-printing Gson used to parse restored state and to render the command JSON shown in
     * finalJsonEdit; buildResultIntent serializes with the application's Gson instead.
     */
    private Gson gson = new GsonBuilder().setPrettyPrinting().create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        AnalyticsEvents.startHueEdit(this);

        setContentView(R.layout.activity_hue_edit);

        // All view access goes through this holder, so it must exist before restoreState or
        // bindListeners touch any view.
        viewHolder = new HueEditViewHolder(findViewById(R.id.root));

        setSupportActionBar(viewHolder.toolbar);
        setTitle("Hue 2.0");
        presenter = new SelectorPresenterImpl(this);


        // A saved instance bundle is checked before the launch intent, so a recreated activity
        // keeps edits made since launch instead of reloading the setting it was opened with. Both
        // sources use the extra key that buildResultIntent and onSaveInstanceState write.
        if (savedInstanceState != null && savedInstanceState.containsKey("com.twofortyfouram.locale.intent.extra.BUNDLE")) {
            restoreState(savedInstanceState.getBundle("com.twofortyfouram.locale.intent.extra.BUNDLE"));
        } else if (getIntent() != null && getIntent().hasExtra("com.twofortyfouram.locale.intent.extra.BUNDLE")) {
            restoreState(getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE"));
        }


        // Option views get their change listener only here, after restoreState has already filled
        // them.
        bindListeners();

        BatteryOptimisationDialog.showBatteryOptimisationDialog(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_cancel_save_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bridges are reloaded on every start, so the list is refreshed after returning from the
        // bridge management screen; showBridges then tries to reselect selectedBridge.
        presenter.loadBridges();
    }

    /**
     * Builds the blurb the host shows for this action: target type, bridge IP, the selected names,
     * the command, then a fixed description of the variables the action provides. Names are read
     * from the live selector, not from the config.
     */
    private String buildSummary(HueActionConfig config) {
        StringBuilder summary = new StringBuilder();

        // Groups is chosen whenever any group id is stored; for example group ids ["1"] give
        // "Targeting: Groups", while an empty group list gives Lights even when no lights are
        // selected either.
        String type = config.getSelectedGroupIds().isEmpty() ? "Lights" : "Groups";

        summary.append("Targeting: ").append(type).append("\n");

        summary.append("Bridge IP: ").append(config.getBridge().getIpAddress()).append("\n");
        String namesList = TextUtils.join(", ", viewHolder.lightSelector.getSelectedNames());
        summary.append("Selected " + type + ": ").append(namesList).append("\n");

        summary.append("Command: \n").append(viewHolder.finalJsonEdit.getText().toString()).append("\n\n");
        summary.append("--- variables ---").append("\n");
        summary.append("available after this action is executed").append("\n\n");
        summary.append("%hue_command").append("\n");
        summary.append("The command that was send to the bridge." + "\n").append("\n");
        summary.append("%hue_bridge_id").append("\n");
        summary.append("The id of the targeted bridge." + "\n").append("\n");
        summary.append("%hue_bridge_ip").append("\n");
        summary.append("The IP Address of the targeted Hue Bridge." + "\n").append("\n");

        summary.append("%hue_nr_lights").append("\n");
        summary.append("The number of lights that were targeted in this action. Useful to know how many %hue_response(i) to expect.\n\n");
        summary.append("%hue_nr_groups").append("\n");
        summary.append("The number of groups targeted by this action. Useful to know how many %hue_response(i) to expect.\n\n");
        summary.append("%hue_lights(i)").append("\n");
        summary.append("Contains the light IDs targeted by this action. The i should be replaced by the index of the light starting at 1. So when targeting three lights you would have %hue_lights(1), %hue_lights(2), %hue_lights(3).\n\n");
        summary.append("%hue_groups(i)").append("\n");
        summary.append("Contains the group IDs targeted by this action. The i should be replaced by the index of the group starting at 1. So when targeting three groups you would have %hue_groups(1), %hue_groups(2), %hue_groups(3).\n\n");
        summary.append("%hue_response(i)").append("\n");
        summary.append("Contains the response(s) from the hue bridge. The i should be replaced by the index of the light starting at 1. So when targeting three lights or groups you would have %hue_response(1), %hue_response(2), %hue_response(3).\n\n");
        summary.append("%hue_error").append("\n");
        summary.append("Contains an error explanation if something went wrong. (only available when \u2018Continue Task After Error\u2019 is set to true)");




        return summary.toString();
    }

    /**
     * Rebuilds the editor from a saved bundle: option views from the UI state map, finalJsonEdit
     * from the config's JSON, the selector from the config ids, and selectedBridge last. The
     * spinner is not touched here; showBridges later selects the bridge matching selectedBridge.
     */
    private void restoreState(Bundle fromBundle) {
        // A bundle the sanitizer clears as corrupt is not restored at all, so the editor starts
        // empty.
        if (BundleSanitizer.clearIfCorrupt(fromBundle)) {
            Timber.e("Bundle scrubbed! Failed to restore state.");
            return;
        }

        HueActionConfig configFromObject = null;
        try {
            // ACTION_EXTRA holds the HueActionConfig serialized by buildResultIntent; if parsing
            // throws, the config stays null and the toast below ends the restore.
            configFromObject = gson.fromJson(fromBundle.getString("ACTION_EXTRA"), HueActionConfig.class);
        } catch (JsonParseException e) {

        }

        if (configFromObject == null) {
            Toast.makeText(this, "Failed to restore previous configuration", Toast.LENGTH_SHORT).show();
            return;
        }

        // The UI state is parsed as a generic map, so Gson hands numeric values to each option
        // view's restoreState as Double.
        Type typeOfHashMap = new com.google.gson.reflect.TypeToken<Map<String, Object>>() {}.getType();
        Map<String, Object> oldJsonCommands = gson.fromJson(fromBundle.getString("HUE_2.0_UI_STATE_JSON"), typeOfHashMap);

        Timber.d(fromBundle.getString("HUE_2.0_UI_STATE_JSON"));

        for (BaseOptionView view : viewHolder.optionViews) {
            view.restoreState(oldJsonCommands);
        }
        // The stored command text is set after the option views, so the user sees the text as
        // saved, including any manual edits that differ from the options.
        viewHolder.finalJsonEdit.setText(configFromObject.getJson());


        // An empty group list means light mode, matching buildResultIntent, which fills only the
        // list for the current mode.
        if (configFromObject.getSelectedGroupIds().isEmpty()) {
            viewHolder.lightSelector.setSelection(configFromObject.getSelectedLightIds(), LightSelectorLayout.Mode.LIGHT);
            Timber.d("Restoring lights: " + configFromObject.getSelectedLightIds());
        } else {
            viewHolder.lightSelector.setSelection(configFromObject.getSelectedGroupIds(), LightSelectorLayout.Mode.GROUP);
            Timber.d("Restoring groups: " + configFromObject.getSelectedGroupIds());
        }

        this.selectedBridge = configFromObject.getBridge();


    }

    private void bindListeners() {

        viewHolder.editBridgesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManageHueBridgeActivity.start(HueEditActivity.this);
            }
        });

        viewHolder.errorRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads whatever bridge is currently selected, whether it came from
                // restoreState or from onItemSelected.
                presenter.loadBridge(selectedBridge);
            }
        });

        viewHolder.finalJsonHelpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(HueEditActivity.this)
                        .setTitle(R.string.final_json_title)
                        .setMessage(R.string.final_json_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });

        viewHolder.scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The scroll view's last child holds the content, and its bottom edge is the full
                // scrollable height; for example a bottom of 2000, a view height of 800 and
                // scrollY 1200 give diff 0.
                View lastChild = v.getChildAt(v.getChildCount() - 1);

                // 0 when scrolled to the very bottom
                int diff = (lastChild.getBottom() - (v.getHeight() + v.getScrollY()));

                // At the very bottom show() is always called, whatever the scroll direction.
                // Otherwise hide() runs on downward scrolls and show() on upward ones.
                if (diff == 0) {
                    viewHolder.testButton.show();
                } else if (scrollY > oldScrollY) {
                    viewHolder.testButton.hide();
                } else {
                    viewHolder.testButton.show();
                }

            }
        });

        viewHolder.lightSelector.setListener(new LightSelectorLayout.ModeListener() {
            @Override
            public void onModeChanged(LightSelectorLayout.Mode newMode) {
                // Scenes apply only to groups: light mode disables and hides the scene option, and
                // switching back to group mode leaves it disabled if it already was, because the
                // new state is the old one ANDed with group mode.
                viewHolder.sceneView.setEnabled(viewHolder.sceneView.isEnabled() && newMode == LightSelectorLayout.Mode.GROUP);
                viewHolder.sceneView.setVisibility(newMode == LightSelectorLayout.Mode.GROUP ? View.VISIBLE : View.GONE);
            }
        });

        viewHolder.testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a bridge, testing does nothing. Otherwise the presenter gets the current
                // command text as typed, not a freshly built one, along with the ids of the
                // current mode.
                if (selectedBridge != null) {
                    if (viewHolder.lightSelector.isLightMode()) {

                        presenter.selectLights(selectedBridge, viewHolder.lightSelector.getSelectedIds(), viewHolder.finalJsonEdit.getText().toString());
                    } else {
                        presenter.selectGroups(selectedBridge, viewHolder.lightSelector.getSelectedIds(), viewHolder.finalJsonEdit.getText().toString());
                    }
                }
            }
        });

        // Any option view change then calls onDataChanged, which rewrites finalJsonEdit.
        for (BaseOptionView view : viewHolder.optionViews) {
            view.setDataChangedListener(this);
        }


    }

    /**
     * Merges the key and value of each enabled option view into one map, skipping disabled views
     * and views whose pair is null. Views are visited in optionViews order, so if two share a key
     * the later one wins.
     */
    private Map<String, Object> collectOptionState() {
        Map<String, Object> jsonMap = new HashMap<>();

        for (BaseOptionView view : viewHolder.optionViews) {
            if (view.isEnabled() && view.getKeyValue() != null) {
                Pair<String, Object> pair = view.getKeyValue();
                jsonMap.put(pair.first, pair.second);
            }
        }
        return jsonMap;
    }

    /**
     * Used when leaving with a bridge chosen but an incomplete setting; Stay only closes the
     * dialog, Discard finishes with RESULT_CANCELED.
     */
    private void showDiscardDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Discard Config")
                .setMessage("It looks you haven't configured this action correctly yet, be sure to select at least one command and to target a light or group.")
                .setPositiveButton("Stay", null)
                .setIcon(R.drawable.ic_launcher)
                .setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .show();
    }

    /**
     * Packs the editor state into a result intent: a bundle with the action type, the option map
     * as UI state JSON, the HueActionConfig as ACTION_EXTRA and a version code, plus a blurb and a
     * timeout on the intent. onSaveInstanceState reuses the same bundle, so restoreState reads
     * exactly these keys.
     */
    private Intent buildResultIntent() {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();

        // ACTION_EXTRA is marked as a key the host may replace variables in, but only when the
        // host reports support for that.
        if (TaskerHelper.TaskerResult.hostSupportsVariableReplacement(this)) {
            TaskerHelper.TaskerResult.setVariableReplaceKeys(bundle, new String[]{"ACTION_EXTRA"});
        }

        // Requests a timeout of 10000 ms, which is ten seconds, for running this action.
        TaskerHelper.TaskerResult.requestTimeoutMS(intent, 10000);

        bundle.putString("ACTION_TYPE:String", ActionType.HueAction.label);

        // Option state is stored apart from the command text so restoreState can refill each
        // option view, even when the command was edited by hand.
        String json = AutoHueApplication.getGson().toJson(collectOptionState());

        //save actual state data
        bundle.putString("HUE_2.0_UI_STATE_JSON", json);

        // Only the list for the current mode gets the selected ids and the other stays empty; for
        // example group mode with ids ["2","5"] stores lights [] and groups ["2","5"], which
        // restoreState and buildSummary read as group mode.
        List<String> lightIds = viewHolder.lightSelector.getCurrentMode() == LightSelectorLayout.Mode.LIGHT ?
                viewHolder.lightSelector.getSelectedIds() : Collections.EMPTY_LIST;

        List<String> groupIds = viewHolder.lightSelector.getCurrentMode() == LightSelectorLayout.Mode.GROUP ?
                viewHolder.lightSelector.getSelectedIds() : Collections.EMPTY_LIST;

        HueActionConfig resultObject = new HueActionConfig(selectedBridge, lightIds, groupIds, viewHolder.finalJsonEdit.getText().toString());
        bundle.putString("ACTION_EXTRA", AutoHueApplication.getGson().toJson(resultObject));

        intent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", buildSummary(resultObject));

        bundle.putInt("com.renterex.AutoHue.extra.INT_VERSION_CODE", 187);

        intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);

        return intent;
    }

    /**
     * Valid means a bridge is set, at least one id is selected in the current mode, and the
     * command text is not empty.
     */
    private boolean isConfigValid() {
        return !(selectedBridge == null ||
                viewHolder.lightSelector.getSelectedIds().isEmpty() ||
                TextUtils.isEmpty(viewHolder.finalJsonEdit.getText().toString()));
    }

    /**
     * Tells the user the saved bridge is gone; the snackbar action opens a dialog explaining it,
     * and the snackbar text is set to white.
     */
    private void showBridgeMissingSnackbar() {
        Snackbar snackbar = Snackbar.make(viewHolder.rootView, R.string.bridge_no_longer_available_snackbar, Snackbar.LENGTH_LONG)
                .setAction(R.string.bridge_no_longer_available_snackbar_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new android.support.v7.app.AlertDialog.Builder(HueEditActivity.this)
                                .setTitle(R.string.bridge_no_longer_available_dialog_title)
                                .setMessage(R.string.bridge_no_longer_available_dialog_message)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                });

        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        snackbar.show();
    }

    // @formatter:off
    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions refer to the bridge list last handed to showBridges.
        Bridge bridge = (Bridge) bridgeAdapter.getItem(position);
        // Switching bridges clears the targets, because the light and group ids come from the
        // previously loaded bridge. Reloading the same bridge keeps them for its new data.
        List<String> keptIds = bridge.equals(selectedBridge) ? viewHolder.lightSelector.getSelectedIds() : null;
        // The kept ids are read before clear() runs and are then reapplied in the current mode as
        // a new ArrayList.
        viewHolder.lightSelector.clear();
        if (keptIds != null && !keptIds.isEmpty())
            viewHolder.lightSelector.setSelection(new ArrayList<>(keptIds), viewHolder.lightSelector.getCurrentMode());

        this.selectedBridge = bridge;
        // Requests data for the chosen bridge; panel changes happen only through the HueEditView
        // callbacks.
        presenter.loadBridge(selectedBridge);
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {
    }


    // @formatter:on


    @Override public void onBackPressed() {
        // Back also saves: a valid setting returns RESULT_OK with the built intent, an incomplete
        // one with a bridge asks whether to discard, and with no bridge it cancels at once.
        if (!isConfigValid()) {
            if (selectedBridge != null) {
                showDiscardDialog();
            } else {
                //no bridge selected, so just return canceled result
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            setResult(RESULT_OK, buildResultIntent());
            finish();
        }
    }

    @Override public void onDataChanged() {
        // Each option change replaces the whole command text with the pretty JSON of the enabled
        // options, so manual edits to it are overwritten; two enabled options give a two-key JSON
        // object.
        viewHolder.finalJsonEdit.setText(gson.toJson(collectOptionState()));
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        // Save goes through onBackPressed, so it gets the same validity check and discard dialog
        // as the back key.
        if (item.getItemId() == R.id.menu_save) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (item.getItemId() == R.id.menu_help) {
            NetworkUtils.openUrl(this, "http://docs.example/#tutorials");
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    // @formatter:off
    @Override public void showBridges(List<Bridge> bridges) {
        // The listener is detached while the adapter is swapped and reattached before any
        // selection is set below.
        viewHolder.bridgeSpinner.setOnItemSelectedListener(null);
        bridgeAdapter = new BridgeSpinnerAdapter(bridges);
        viewHolder.bridgeSpinner.setAdapter(bridgeAdapter);
        viewHolder.bridgeSpinner.setOnItemSelectedListener(this);

        // Bridge.equals decides the match. A saved bridge missing from the list falls back to the
        // first entry after the snackbar, and since that bridge differs, onItemSelected clears the
        // targets when it runs for it.
        if (selectedBridge != null && bridges.contains(selectedBridge)) {
            viewHolder.bridgeSpinner.setSelection(bridges.indexOf(selectedBridge));
        } else if (selectedBridge != null) {
            // selected bridge is no longer available!
            showBridgeMissingSnackbar();
            viewHolder.bridgeSpinner.setSelection(0);
        } else {
            viewHolder.bridgeSpinner.setSelection(0);
        }
    }

    @Override public void showNoBridges() {
        // Only the content and no-bridge panels are switched here; the loading and error panels
        // keep their current state.
        viewHolder.bridgeSpinner.setAdapter(null);
        viewHolder.contentView.setVisibility(View.GONE);
        viewHolder.noBridgeView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the error panel, with text picked by the error kind; the retry button reloads
     * selectedBridge.
     */
    @Override public void showError(LoadError error) {
        viewHolder.loadingView.setVisibility(View.GONE);
        viewHolder.contentView.setVisibility(View.GONE);
        viewHolder.noBridgeView.setVisibility(View.GONE);
        viewHolder.errorView.setVisibility(View.VISIBLE);

        switch (error) {
            case AUTHORIZATION_ERROR:
                viewHolder.errorText.setText(R.string.hue_edit_authorization_error);
                break;
            case CONNECTION_ERROR:
                viewHolder.errorText.setText(R.string.hue_edit_connection_error);
                break;
        }
    }

    /**
     * Shows only the content panel and brings back the test button hidden by showBridgeSelected;
     * groups are set on the selector before lights, and scenes go to the scene option.
     */
    @Override public void showData(BridgeData data) {
        viewHolder.errorView.setVisibility(View.GONE);
        viewHolder.noBridgeView.setVisibility(View.GONE);
        viewHolder.contentView.setVisibility(View.VISIBLE);
        viewHolder.loadingView.setVisibility(View.GONE);
        viewHolder.testButton.show();

        viewHolder.lightSelector.setGroups(data.groups);
        viewHolder.lightSelector.setLights(data.lights);
        viewHolder.sceneView.setScenes(data.scenes);

    }

    /**
     * Switches to the loading panel and hides the test button; showData or showError replace this
     * state.
     */
    @Override public void showBridgeSelected(Bridge bridge) {
        viewHolder.testButton.hide();
        viewHolder.loadingView.setVisibility(View.VISIBLE);
        viewHolder.contentView.setVisibility(View.GONE);
        viewHolder.noBridgeView.setVisibility(View.GONE);
        viewHolder.errorView.setVisibility(View.GONE);
    }

    @Override public void showTestError(TestTargetType type) {
        // The message is chosen by target type and tells the user to select a target before
        // testing.
        Snackbar snackbar = null;
        switch (type) {
            case LIGHT:
                snackbar = Snackbar.make(viewHolder.rootView, "Select light to target before testing", Snackbar.LENGTH_SHORT);
                break;
            case GROUP:
                snackbar = Snackbar.make(viewHolder.rootView, "Select group to target before testing", Snackbar.LENGTH_SHORT);
        }
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        snackbar.show();
    }

    // @formatter:on

    @Override protected void onSaveInstanceState(Bundle outState) {
        // State is saved only once a bridge is set, using the same bundle buildResultIntent makes,
        // under the extra key onCreate checks first.
        if (selectedBridge != null) {
            Intent intent = buildResultIntent();
            Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
            outState.putBundle("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
        }
        super.onSaveInstanceState(outState);
    }
}
