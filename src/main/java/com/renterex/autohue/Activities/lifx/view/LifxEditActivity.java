/*
 * Lets the user build a light command for a plugin host: it loads the account's lights with the
 * typed cloud token, lets the user pick lights or groups and a command, and turns the enabled
 * option views into an editable JSON command. The controller in actionPresenter reports back
 * through the SelectorCallback methods, and each load callback shows one of the content, loading,
 * empty or error panels. onCreate must bind the views, fill optionViews and attach listeners
 * before restoreState runs, because restoring depends on all three. finish() packs the selection,
 * the command and the option values into the result bundle, which the host stores and later passes
 * back to onCreate.
 */
package com.renterex.autohue.Activities.lifx.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renterex.autohue.Activities.BasePluginActivity;
import com.renterex.autohue.Activities.hue.custom.optionviews.BaseOptionView;
import com.renterex.autohue.Activities.lifx.LifxCommand;
import com.renterex.autohue.Activities.lifx.command.LifxLightController;
import com.renterex.autohue.Activities.lifx.optionviews.LifxBrightnessOptionView;
import com.renterex.autohue.Activities.lifx.optionviews.LifxColorOptionView;
import com.renterex.autohue.Activities.lifx.optionviews.LifxDurationOptionView;
import com.renterex.autohue.Activities.lifx.optionviews.LifxPowerOnOptionView;
import com.renterex.autohue.Activities.lifx.optionviews.LifxPowerOptionView;
import com.renterex.autohue.Activities.lifx.optionviews.LifxTemperatureOptionView;
import com.renterex.autohue.AutoHueApplication;
import com.renterex.autohue.Objects.LifxActionConfig;
import com.renterex.autohue.Objects.LifxState;
import com.renterex.autohue.R;
import com.renterex.autohue.Receivers.ActionType;
import com.renterex.autohue.Tasker.TaskerHelper;
import com.renterex.autohue.bundle.BundleSanitizer;
import com.renterex.autohue.helpers.DialogUtils;
import com.renterex.autohue.preferences.TokenStore;
import com.renterex.autohue.util.AnalyticsEvents;
import com.renterex.autohue.util.NetworkUtils;
import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LifxEditActivity extends AppCompatActivity implements BaseOptionView.OnDataChangedListener, SelectorCallback {
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.content_view) ViewGroup mContentView;
    @BindView(R.id.no_bridge_selected_view) ViewGroup mEmptyView;
    @BindView(R.id.loading_bridge_data_view) ViewGroup mLoadingView;
    @BindView(R.id.error_view) ViewGroup mErrorView;
    @BindView(R.id.error_view_text) TextView mErrorText;
    @BindView(R.id.error_view_retry_button) Button mErrorButton;
    @BindView(R.id.refresh_button) Button mRefreshButton;
    @BindView(R.id.lifx_cloud_token_edittext) EditText mCloudTokenEditText;
    @BindView(R.id.lifx_token_help_imageview) ImageView mCloudTokenHelpImage;
    @BindView(R.id.light_selector_layout) LifxLightSelectorLayout mLightSelectorLayout;
    @BindView(R.id.lifx_actions_spinner) AppCompatSpinner mActionsSpinner;
    @BindView(R.id.test_button) FloatingActionButton mTestButton;
    @BindView(R.id.final_json_edittext) EditText mFinalJsonEditText;
    @BindView(R.id.final_json_help_image) ImageView mFinalJsonHelpImage;
    @BindView(R.id.brightness_option_view) LifxBrightnessOptionView mBrightnessOptionView;
    @BindView(R.id.color_option_view) LifxColorOptionView mColorOptionView;
    @BindView(R.id.duration_option_view) LifxDurationOptionView mDurationOptionView;
    @BindView(R.id.power_option_view) LifxPowerOptionView mPowerOptionView;
    @BindView(R.id.temperature_option_view) LifxTemperatureOptionView mTemperatureOptionView;
    @BindView(R.id.power_on_option_view) LifxPowerOnOptionView mPowerOnOptionView;

    /**
     * Filled once by addOptionViews. Every loop over it (restoring, visibility, listener setup,
     * JSON collection) does nothing until it has been filled.
     */
    List<BaseOptionView> optionViews = new ArrayList<>();

    /**
     * The command chosen in the spinner. It is passed to both the test call and the saved config.
     */
    private LifxCommand actionType;

    /**
     * Set only when the user chooses to throw the edit away. finish() then returns RESULT_CANCELED
     * without building a result.
     */
    private boolean configDiscarded;

    private LifxLightController actionPresenter;

    /**
     * Pretty-printing Gson for the JSON field and the saved UI state, so the JSON the user sees is
     * indented. The config itself is serialised with AutoHueApplication.getGson() instead.
     */
    private Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Rebuilds the screen from a bundle that finish() produced: the config JSON under ACTION_EXTRA
     * and the per-option values under the UI state key. A config that is missing or fails to parse
     * shows a toast and stops before any view is touched.
     */
    private void restoreState(Bundle savedBundle) {
        LifxActionConfig config = null;
        try {
            config = gson.fromJson(savedBundle.getString("ACTION_EXTRA"), LifxActionConfig.class);
        } catch (JsonParseException e) {
            // an unreadable config is reported below like a missing one
        }

        if (config == null) {
            Toast.makeText(this, "Failed to restore previous configuration", Toast.LENGTH_SHORT).show();
            return;
        }

        // Lights win. buildResultBundle fills only the list for the current mode and leaves the
        // other empty, so the group branch runs only when no light ids were saved.
        if (!config.getSelectedLightIds().isEmpty()) {
            mLightSelectorLayout.setSelection(config.getSelectedLightIds(), LifxLightSelectorLayout.Mode.LIGHT);
        } else if (!config.getSelectedGroupIds().isEmpty()) {
            mLightSelectorLayout.setSelection(config.getSelectedGroupIds(), LifxLightSelectorLayout.Mode.GROUP);
        }

        if (config.getMode() != null) {
            // The spinner position is the enum ordinal, matching LifxCommand.values()[position] in
            // the spinner listener. Reordering either the enum or the spinner entries breaks this
            // mapping.
            mActionsSpinner.setSelection(config.getMode().ordinal());
        }

        TypeToken<Map<String, Object>> typeToken = new TypeToken<Map<String, Object>>() {};

        Map<String, Object> mapCollection = gson.fromJson(savedBundle.getString("LIFX_2.0_UI_STATE_JSON"), typeToken.getType());
        timber.log.Timber.d(savedBundle.getString("LIFX_2.0_UI_STATE_JSON"));

        // Every option view receives the same map and reads its own entries from it.
        for (BaseOptionView optionView : optionViews) {
            optionView.restoreState(mapCollection);
        }

        // Set after the option views are restored, so the stored command text, including any
        // manual edits, is what the field holds when this method returns.
        mFinalJsonEditText.setText(config.getJson());
    }

    /**
     * Shows only the option views whose key is among the command's parameters. Hidden views are
     * also disabled, so collectOptionState leaves their values out of the JSON.
     */
    private void selectActionType(LifxCommand action) {
        this.actionType = action;

        for (BaseOptionView optionView : optionViews) {
            if (actionType.parameters.contains(optionView.getKeyValue().first)) {
                optionView.setVisibility(View.VISIBLE);
            } else {
                optionView.setVisibility(View.GONE);
                optionView.setEnabled(false);
            }
        }
    }

    /**
     * This order is the order in which views are visited when JSON is built and state is restored.
     */
    private void addOptionViews() {
        optionViews.add(mBrightnessOptionView);
        optionViews.add(mColorOptionView);
        optionViews.add(mDurationOptionView);
        optionViews.add(mPowerOptionView);
        optionViews.add(mTemperatureOptionView);
        optionViews.add(mPowerOnOptionView);
    }

    private void setupListeners() {
        mCloudTokenHelpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showInfoDialog(LifxEditActivity.this, getString(R.string.token_info_dialog_content_text), getString(R.string.info));
            }
        });

        // Retry and refresh share one listener, which reloads with whatever token is currently
        // typed. A corrected token therefore takes effect without reopening the screen.
        View.OnClickListener retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionPresenter.loadLights(getCloudToken());
            }
        };

        mErrorButton.setOnClickListener(retryListener);
        mRefreshButton.setOnClickListener(retryListener);

        // After this, any option change rebuilds the JSON field through onDataChanged.
        for (BaseOptionView optionView : optionViews) {
            optionView.setDataChangedListener(this);
        }

        // Sends the JSON field's current text rather than the option values, so manual edits are
        // what get tested. Light mode targets lights; otherwise the selected ids are sent as
        // groups.
        mTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLightSelectorLayout.isLightMode()) {
                    actionPresenter.sendLightState(getCloudToken(), mLightSelectorLayout.getSelectedIds(),
                            actionType, mFinalJsonEditText.getText().toString());
                } else {
                    actionPresenter.sendGroupState(getCloudToken(), mLightSelectorLayout.getSelectedIds(),
                            actionType, mFinalJsonEditText.getText().toString());
                }
            }
        });

        mActionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selectActionType(LifxCommand.values()[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mFinalJsonHelpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(LifxEditActivity.this).setTitle(R.string.final_json_title)
                        .setMessage(R.string.final_json_lifx_message).setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    private String getCloudToken() {
        return mCloudTokenEditText.getText().toString();
    }

    /**
     * Reads the token that onTokenAccepted stores, from the same preferences file and key. Returns
     * an empty string when nothing has been stored.
     */
    private String loadSavedToken() {
        return new TokenStore(this, getSharedPreferences("TOKEN", Context.MODE_PRIVATE)).getString("lifx_tok", "");
    }

    /**
     * Valid means a token is typed and at least one light or group is selected. The command JSON
     * is not checked.
     */
    private boolean isConfigValid() {
        return !mCloudTokenEditText.getText().toString().isEmpty() &&
                !mLightSelectorLayout.getSelectedIds().isEmpty();
    }

    /**
     * Stay only closes the dialog. Discard marks the config as discarded, so finish() cancels
     * instead of saving.
     */
    private void showDiscardDialog() {
        new AlertDialog.Builder(this).setTitle("Discard Config")
                .setMessage("It looks you haven't configured this action correctly yet, be sure to target at least one light or group.")
                .setPositiveButton("Stay", null).setIcon(R.drawable.ic_launcher).setNegativeButton("Discard", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                configDiscarded = true;
                finish();
            }
        }).show();
    }

    /**
     * Packs the action type label, a bundle version code and a LifxActionConfig serialised to
     * JSON. The typed token travels inside that config. Only the list for the selector's current
     * mode receives the selected ids, and the other stays empty, which restoreState relies on to
     * pick the mode.
     */
    private Bundle buildResultBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("ACTION_TYPE:String", ActionType.LifxAction.label);
        bundle.putInt("BUNDLE_VERSION_CODE:Int", 187);

        List<String> lightIds = Collections.emptyList();
        List<String> groupIds = Collections.emptyList();
        if (mLightSelectorLayout.isLightMode()) {
            lightIds = mLightSelectorLayout.getSelectedIds();
        } else {
            groupIds = mLightSelectorLayout.getSelectedIds();
        }

        LifxActionConfig actionConfig = new LifxActionConfig(getCloudToken(), actionType, lightIds,
                groupIds, mFinalJsonEditText.getText().toString());

        bundle.putString("ACTION_EXTRA", AutoHueApplication.getGson().toJson(actionConfig));

        // Lists ACTION_EXTRA as a key the host may apply variable replacement to, but only when
        // the host reports support for it.
        if (TaskerHelper.TaskerResult.hostSupportsVariableReplacement(this)) {
            TaskerHelper.TaskerResult.setVariableReplaceKeys(bundle, new String[]{"ACTION_EXTRA"});
        }

        return bundle;
    }

    /**
     * Summary text for the host: the names of the selected targets, the command JSON, then a fixed
     * reference of the variables available after the action runs.
     */
    private String buildBlurb() {
        StringBuilder blurbBuilder = new StringBuilder();

        blurbBuilder.append("Target: ");
        blurbBuilder.append(TextUtils.join(", ", mLightSelectorLayout.getSelectedNames()));
        blurbBuilder.append("\nCommand:\n");
        blurbBuilder.append(mFinalJsonEditText.getText().toString()).append("\n\n");
        blurbBuilder.append("--- variables ---").append("\n").append("all variables shown below are available after executing this action.");
        blurbBuilder.append("%lifx_command").append("\n").append("The command that was send to the cloud api.").append("\n\n");
        blurbBuilder.append("%lifx_action").append("\n").append("The action being executed (state/toggle/breathe/pulse).").append("\n\n");
        blurbBuilder.append("%lifx_nr_lights").append("\n").append("The number of lights that were targeted in this action.").append("\n\n");
        blurbBuilder.append("%lifx_nr_groups").append("\n").append("The number of groups targeted by this action.").append("\n\n");
        blurbBuilder.append("%lifx_lights(i)").append("\n").append("Contains the light IDs targeted by this action. The i should be replaced by the index of the light starting at 1. So when targeting three lights you would have %lifx_lights(1), %lifx_lights(2), %lifx_lights(3).").append("\n\n");
        blurbBuilder.append("%lifx_groups(i)").append("\n").append("Contains the group IDs targeted by this action. The i should be replaced by the index of the group starting at 1. So when targeting three groups you would have %lifx_groups(1), %lifx_groups(2), %lifx_groups(3).").append("\n\n");
        blurbBuilder.append("%lifx_selector").append("\n").append("The selector string used to target the lights.").append("\n\n");
        blurbBuilder.append("%lifx_response").append("\n").append("Contains the response from the Lifx Cloud Api.").append("\n\n");
        blurbBuilder.append("%lifx_error").append("\n").append("Contains an error explanation if something went wrong. (only available when \u2018Continue Task After Error\u2019 is set to true)");

        return blurbBuilder.toString();
    }

    /**
     * Merges the key and value of each enabled option view into one map. Disabled views and views
     * with no key/value are skipped, and a later view with the same key overwrites an earlier one.
     * For example, enabled brightness plus disabled power gives a map holding only brightness's
     * key.
     */
    private Map<String, Object> collectOptionState() {
        Map<String, Object> valueMap = new HashMap<>();
        for (BaseOptionView optionView : optionViews) {
            if (!optionView.isEnabled() || optionView.getKeyValue() == null) {
                continue;
            }

            Pair<String, Object> keyValue = optionView.getKeyValue();
            valueMap.put(keyValue.first, keyValue.second);
        }
        return valueMap;
    }

    @Override
    public void onDataChanged() {
        // Regenerates the whole field on every option change, replacing any manual edits made
        // since the last change.
        mFinalJsonEditText.setText(gson.toJson(collectOptionState()));
    }

    /**
     * Stores the token the controller accepted, under the same file and key that loadSavedToken
     * reads.
     */
    @Override
    public void onTokenAccepted(String token) {
        new TokenStore(this, getSharedPreferences("TOKEN", Context.MODE_PRIVATE)).edit()
                .putString("lifx_tok", token).commit();
    }

    /**
     * Groups are derived from the same light list. Then only the content panel is shown and the
     * test button appears.
     */
    @Override
    public void onLightsLoaded(List<LifxState> lights) {
        mLightSelectorLayout.setLights(lights);
        mLightSelectorLayout.setGroupsFromLightList(lights);

        mContentView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);

        mTestButton.setVisibility(View.VISIBLE);
    }

    void loadLights() {
        actionPresenter.loadLights(getCloudToken());
    }

    /**
     * Only shows a toast and leaves the panels as they are, unlike onLoadError, which switches to
     * the error panel.
     */
    @Override
    public void onError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * No lights: shows the empty panel and hides the test button, so nothing can be sent.
     */
    @Override
    public void onEmpty() {
        mContentView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);

        mTestButton.setVisibility(View.GONE);
    }

    /**
     * Shows the error panel with its message; its retry button reloads with the current token.
     */
    @Override
    public void onLoadError(String message) {
        mContentView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);

        mTestButton.setVisibility(View.GONE);

        mErrorText.setText(message);
    }

    /**
     * While loading, every panel except the loading one is hidden, and so is the test button.
     */
    @Override
    public void onLoading() {
        mContentView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);

        mTestButton.setVisibility(View.GONE);
    }

    /**
     * Every exit passes through here, including super.onBackPressed(). A discarded config or an
     * empty selection returns RESULT_CANCELED so the host keeps nothing. Otherwise the bundle and
     * blurb are returned with RESULT_OK.
     */
    @Override
    public void finish() {
        if (configDiscarded) {
            setResult(RESULT_CANCELED);
            super.finish();
            return;
        }

        if (mLightSelectorLayout.getSelectedIds().isEmpty()) {
            setResult(RESULT_CANCELED);
            super.finish();
            return;
        }

        Intent intent = new Intent();
        Bundle storageBundle = buildResultBundle();
        // The option values are stored beside the config so that restoreState can refill each view
        // next time.
        storageBundle.putString("LIFX_2.0_UI_STATE_JSON", gson.toJson(collectOptionState()));

        String blurb = buildBlurb();

        intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", storageBundle);
        intent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb);

        // When the host reports synchronous execution support for this request, the result asks
        // for a 10000 ms timeout.
        if (TaskerHelper.TaskerResult.hostSupportsSynchronousExecution(getIntent().getExtras())) {
            TaskerHelper.TaskerResult.requestTimeoutMS(intent, 10000);
        }

        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Back saves only a valid config. With no token there is nothing worth keeping, so the config
     * is cancelled without asking. With a token but no selection, the user is asked whether to
     * discard.
     */
    @Override
    public void onBackPressed() {
        if (!isConfigValid()) {
            if (mCloudTokenEditText.getText().toString().isEmpty()) {
                configDiscarded = true;
                finish();
            } else {
                showDiscardDialog();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The host's bundle is checked for corruption before it is read. The token field is filled
     * from preferences, not from the restored config, and this happens before loadLights reads it.
     * The controller is created last, so no load callback arrives before the views are ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsEvents.startLifxEdit(this);

        setContentView(R.layout.activity_lifx_edit);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        BundleSanitizer.clearIntentBundleIfCorrupt(getIntent());
        Bundle savedBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        BundleSanitizer.clearIfCorrupt(savedBundle);

        addOptionViews();
        setupListeners();

        if (savedBundle != null) {
            restoreState(savedBundle);
        }

        mCloudTokenEditText.setText(loadSavedToken());

        BasePluginActivity.promptBatteryOptimisation(this);

        actionPresenter = new LifxLightController(this);
        loadLights();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.twofortyfouram_locale_help_save_dontsave, menu);
        return true;
    }

    /**
     * Save goes through onBackPressed so the same validity checks apply, while Don't save cancels
     * directly. If the help page fails to open, the method returns false instead of throwing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.twofortyfouram_locale_menu_help:
                try {
                    NetworkUtils.openUrl(this, "http://lighting-help.example/#tutorials");
                } catch (Exception e) {
                    returnValue = false;
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.twofortyfouram_locale_menu_dontsave:
                configDiscarded = true;
                finish();
                break;
            case R.id.twofortyfouram_locale_menu_save:
                onBackPressed();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }
}
