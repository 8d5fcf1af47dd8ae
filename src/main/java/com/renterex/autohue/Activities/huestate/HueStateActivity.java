/*
 * Lets the user pick a bridge and one of its lights, shows that light's properties, and returns
 * the choice as a serialized HueStateConfig inside the bundle extra of the result intent. onCreate
 * binds the views, creates the presenter and restores a bridge and a light unique id from saved
 * state or from the incoming intent. onStart then asks the presenter for bridges. showBridges
 * reselects the restored bridge and the bridge spinner's listener loads it. showData then
 * reselects the light by unique id, and the light spinner's listener stores it through showLight.
 * Saving needs both selectedBridge and selectedLight; without them the activity finishes as
 * cancelled.
 */
package com.renterex.autohue.Activities.huestate;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renterex.autohue.Activities.hue.custom.BridgeSpinnerAdapter;
import com.renterex.autohue.Activities.hue.presenter.SelectorPresenter;
import com.renterex.autohue.Activities.hue.presenter.SelectorPresenterImpl;
import com.renterex.autohue.Activities.hue.view.HueEditView;
import com.renterex.autohue.Activities.managehuebridge.ManageHueBridgeActivity;
import com.renterex.autohue.Adapters.LightSpinnerAdapter;
import com.renterex.autohue.Objects.HueLight;
import com.renterex.autohue.Objects.HueStateConfig;
import com.renterex.autohue.R;
import com.renterex.autohue.Receivers.ActionType;
import com.renterex.autohue.Tasker.TaskerHelper;
import com.renterex.autohue.util.BatteryOptimisationDialog;
import com.renterex.autohue.util.AnalyticsEvents;
import com.renterex.autohue.util.NetworkUtils;
import com.renterex.autohue.db.Bridge;
import com.renterex.autohue.AutoHueApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HueStateActivity extends AppCompatActivity implements HueEditView
{
    /**
     * Created in onCreate and detached in onDestroy. The view callbacks below receive its results.
     */
    private SelectorPresenter presenter;

    /**
     * Set by restoreConfig and by the bridge spinner, and cleared when the bridge list is empty.
     * showBridges finds it in a new list through equals.
     */
    private Bridge selectedBridge;
    /**
     * Unique id of a light to reselect in the next showData. restoreConfig, onStart and the
     * refresh button set it, and showData clears it.
     */
    private String selectedLightUniqueId;
    /**
     * Set only through showLight. Together with selectedBridge, it gates saving and building the
     * blurb.
     */
    private HueLight selectedLight;

    /**
     * Recreated for each new list. The spinner listeners read their items from these adapters.
     */
    private BridgeSpinnerAdapter bridgeAdapter;
    private LightSpinnerAdapter lightAdapter;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.no_bridge_selected_view)
    ViewGroup mEmptyView;

    @BindView(R.id.content_view)
    ViewGroup mContentView;

    @BindView(R.id.error_view)
    ViewGroup mErrorView;

    @BindView(R.id.loading_bridge_data_view)
    ViewGroup mLoadingView;

    @BindView(R.id.error_view_text)
    TextView mErrorText;

    @BindView(R.id.error_view_retry_button)
    Button mErrorButton;

    @BindView(R.id.edit_bridges_imageview)
    ImageView mEditBridgeButton;

    @BindView(R.id.select_bridge_spinner)
    Spinner mSelectBridgeSpinner;

    @BindView(R.id.light_select_spinner)
    Spinner mSelectLightSpinner;

    @BindView(R.id.refresh_lights_button)
    ImageView mRefreshLightsButton;

    @BindView(R.id.variable_hue_type)
    VariableView mVariableTypeView;

    @BindView(R.id.variable_hue_name)
    VariableView mVariableNameView;

    @BindView(R.id.variable_hue_modelid)
    VariableView mVariableModelIdView;

    @BindView(R.id.variable_hue_manufacturername)
    VariableView mVariableManufacturernameView;

    @BindView(R.id.variable_hue_uniqueid)
    VariableView mVariableUniqueIdView;

    @BindView(R.id.variable_hue_swversion)
    VariableView mVariableSwVersionView;

    @BindView(R.id.variable_hue_position)
    VariableView mVariablePositionView;

    @BindView(R.id.variable_hue_on)
    VariableView mVariableOnView;

    @BindView(R.id.variable_hue_bri)
    VariableView mVariableBriView;

    @BindView(R.id.variable_hue_hue)
    VariableView mVariableHueView;

    @BindView(R.id.variable_hue_sat)
    VariableView mVariableSatView;

    @BindView(R.id.variable_hue_effect)
    VariableView mVariableEffectView;

    @BindView(R.id.variable_hue_xy)
    VariableView mVariableXyView;

    @BindView(R.id.variable_hue_ct)
    VariableView mVariableCtView;

    @BindView(R.id.variable_hue_alert)
    VariableView mVariableAlertView;

    @BindView(R.id.variable_hue_colormode)
    VariableView mVariableColorModeView;

    @BindView(R.id.variable_hue_reachable)
    VariableView mVariableReachableView;

    @BindView(R.id.variable_hue_on_inverted)
    VariableView mVariableOnInvertedView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AnalyticsEvents.startHueState(this);

        setContentView(R.layout.activity_hue_state);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        bindListeners();

        // Must exist before onStart, which starts the first load that fills the spinners and makes
        // their listeners fire.
        this.presenter = new SelectorPresenterImpl(this);

        BatteryOptimisationDialog.showBatteryOptimisationDialog(this);

        // Saved instance state is checked first, so after recreation the user's current choice
        // wins over the configuration passed in the intent.
        if (savedInstanceState != null && savedInstanceState.containsKey("com.twofortyfouram.locale.intent.extra.BUNDLE"))
        {
            Bundle statusBundle = savedInstanceState.getBundle("com.twofortyfouram.locale.intent.extra.BUNDLE");

            restoreConfig(statusBundle);
        } else if (getIntent() != null && getIntent().hasExtra("com.twofortyfouram.locale.intent.extra.BUNDLE"))
        {
            Bundle bundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

            // A bundle whose action type is not this action counts as legacy. Continuing restores
            // nothing, so the user starts with no preselection.
            if (isLegacyBundle(bundle))
                showLegacyBundleDialog();
            else
                restoreConfig(bundle);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Reloaded on every start so bridges added or edited in ManageHueBridgeActivity appear on
        // return; the chosen light is remembered so showData selects it again.
        if (selectedLight != null)
            selectedLightUniqueId = selectedLight.getUniqueid();
        presenter.loadBridges();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(R.menu.menu_cancel_save_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        presenter.detach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Save goes through onBackPressed, so both paths share one rule: the result is OK only
        // when a bridge and a light are chosen.
        if (item.getItemId() == R.id.menu_save)
        {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.menu_cancel)
        {
            // Cancel finishes without a result intent, which discards any selection.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_help)
        {
            NetworkUtils.openUrl(this, "http://help.example/#tutorials");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the same bundle as the result intent, so restoreConfig in onCreate reads back the
     * bridge and the light unique id after recreation. If either selection is missing, nothing is
     * stored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Ensure state is preserved.
        if (selectedBridge != null && selectedLight != null)
            outState.putBundle("com.twofortyfouram.locale.intent.extra.BUNDLE", buildResultIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE"));

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed()
    {
        // Both selections must be set, because buildResultIntent and buildBlurb dereference them.
        // Otherwise the result is cancelled.
        if (mSelectLightSpinner != null && selectedBridge != null && selectedLight != null)
        {
            setResult(RESULT_OK, buildResultIntent());
            finish();
        } else
        {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void showBridges(List<Bridge> bridges)
    {
        // An empty list shows the error panel with a prompt and clears selectedBridge, so the
        // retry button reloads the list instead of a single bridge.
        if (bridges.isEmpty())
        {
            mLoadingView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.VISIBLE);
            mContentView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mErrorText.setText("Start by adding a bridge using the PLUS button");
            selectedBridge = null;
        } else
        {
            // indexOf relies on Bridge equality. It returns -1 when nothing was selected or when
            // the previous bridge is no longer listed, and then no selection is forced.
            int lastPosition = bridges.indexOf(selectedBridge);
            bridgeAdapter = new BridgeSpinnerAdapter(bridges);

            // The spinner reports its chosen item to its listener, which stores the bridge and
            // loads it through the presenter.
            mSelectBridgeSpinner.setAdapter(bridgeAdapter);

            if (lastPosition >= 0)
                mSelectBridgeSpinner.setSelection(lastPosition);
        }
    }

    /**
     * Shows only the loading panel and hides the other three.
     */
    @Override
    public void showNoBridges()
    {
        mLoadingView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void showError(LoadError error)
    {
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);

        // Only the two listed error types set a message. Any other value keeps the previous text.
        switch (error)
        {
            case CONNECTION_ERROR:
                mErrorText.setText(R.string.hue_edit_connection_error);
                break;
            case AUTHORIZATION_ERROR:
                mErrorText.setText(R.string.hue_edit_authorization_error);
                break;
        }
    }

    @Override
    public void showData(BridgeData bridgeData)
    {
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);

        // Flattens the map of lights in its iteration order, and that order becomes the spinner
        // order.
        List<HueLight> lights = new ArrayList<>(bridgeData.lights.size());
        int lastSelectedPosition = -1;

        for (Map.Entry<String, HueLight> entry : bridgeData.lights.entrySet())
        {
            HueLight light = entry.getValue();

            lights.add(light);

            // For example, with three lights and the remembered unique id on the second,
            // lastSelectedPosition becomes 1. With no match it stays -1.
            if (selectedLightUniqueId != null && selectedLightUniqueId.equals(light.getUniqueid()))
                lastSelectedPosition = lights.indexOf(light);
        }

        // Cleared after one use so later reloads do not jump back to this light unless the refresh
        // button or onStart sets it again.
        selectedLightUniqueId = null;

        lightAdapter = new LightSpinnerAdapter(this, lights);

        mSelectLightSpinner.setAdapter(lightAdapter);

        // A forced selection makes the light spinner's listener call showLight, which sets
        // selectedLight.
        if (lastSelectedPosition >= 0)
            mSelectLightSpinner.setSelection(lastSelectedPosition);
    }

    /**
     * Shows the loading panel while the chosen bridge's data is fetched.
     */
    @Override
    public void showBridgeSelected(Bridge bridge)
    {
        mLoadingView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void showTestError(TestTargetType type)
    {
        // A test is not performed in this view.
    }

    private void bindListeners()
    {
        mErrorButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Retries the step that failed: the selected bridge if one is set, otherwise the
                // whole bridge list.
                if (HueStateActivity.this.selectedBridge != null)
                    HueStateActivity.this.presenter.loadBridge(selectedBridge);
                else
                    HueStateActivity.this.presenter.loadBridges();
            }
        });

        mEditBridgeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ManageHueBridgeActivity.start(HueStateActivity.this);
            }
        });

        mSelectBridgeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                Bridge bridge = (Bridge) bridgeAdapter.getItem(i);

                // A light of another bridge is not kept; showData picks one of this bridge's.
                if (!bridge.equals(selectedBridge))
                    HueStateActivity.this.selectedLight = null;
                HueStateActivity.this.selectedBridge = bridge;
                presenter.loadBridge(selectedBridge);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
                // Don't do anything
            }
        });

        mSelectLightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // This is the only place selectedLight gets a light, and saving depends on it.
                HueLight light = (HueLight) lightAdapter.getItem(i);

                showLight(light);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
                // Don't do anything
            }
        });

        mRefreshLightsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Does nothing until a bridge and a light are chosen. The light's unique id is
                // kept so that showData selects the same light after the reload.
                if (HueStateActivity.this.selectedBridge != null && HueStateActivity.this.selectedLight != null)
                {
                    HueStateActivity.this.selectedLightUniqueId = HueStateActivity.this.selectedLight.getUniqueid();
                    HueStateActivity.this.presenter.loadBridge(HueStateActivity.this.selectedBridge);
                }
            }
        });
    }

    /**
     * Reads the JSON config stored under ACTION_EXTRA. Gson returns null for a missing string,
     * which leaves both selections unset.
     */
    private void restoreConfig(Bundle restoreBundle)
    {
        String serializedConfig = restoreBundle.getString("ACTION_EXTRA");

        HueStateConfig config = AutoHueApplication.getGson().fromJson(serializedConfig, HueStateConfig.class);

        if (config != null)
        {
            selectedBridge = config.getBridge();
            selectedLightUniqueId = config.getLightUniqueId();
        }
    }

    /**
     * Requires selectedBridge and selectedLight to be set, because buildBlurb and the config read
     * them.
     */
    private Intent buildResultIntent()
    {
        Intent resultIntent = new Intent();

        Bundle intentBundle = new Bundle();

        if (TaskerHelper.TaskerResult.hostSupportsVariableReplacement(this))
            TaskerHelper.TaskerResult.setVariableReplaceKeys(intentBundle, new String[0]);

        TaskerHelper.TaskerResult.requestTimeoutMS(resultIntent, 10000);

        // This label is what isLegacyBundle checks when the bundle comes back for editing.
        intentBundle.putString("ACTION_TYPE:String", ActionType.HueStateAction.label);
        resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", buildBlurb());

        // Built from the selected bridge and light. restoreConfig later reads the bridge and the
        // light's unique id back from this JSON.
        HueStateConfig config = new HueStateConfig(selectedBridge, selectedLight);

        String serialized = AutoHueApplication.getGson().toJson(config);

        intentBundle.putString("ACTION_EXTRA", serialized);

        intentBundle.putInt("com.renterex.AutoHue.extra.INT_VERSION_CODE", 187);

        // onCreate reads this same key, from the intent or from saved state.
        resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", intentBundle);

        return resultIntent;
    }

    /**
     * For example, with a light named Desk, the first line holds the bridge IP and the second
     * reads "Light: Desk", followed by the fixed list of variables.
     */
    private String buildBlurb()
    {
        StringBuilder blurbBuilder = new StringBuilder("Bridge: " + selectedBridge.getIpAddress() + "\n" + "Light: " + selectedLight.getName());

        blurbBuilder
                .append("\n\n")
                .append("--- variables ---")
                .append("\n")
                .append("all variables shown inside the config page and those shown below are available after executing this action.")
                .append("\n\n")
                .append("%hue_bridge_id" + "\n" +
                        "The id of the targeted bridge." + "\n\n" +
                        "%hue_bridge_ip" + "\n" +
                        "The IP Address of the targeted Hue Bridge." + "\n\n" +
                        "%hue_light_position" + "\n" + "The position of the light according to the Hue Bridge (and used to make this request)." + "\n\n" +
                        "%hue_light_id" + "\n" +
                        "The unique id of the light bulb." + "\n\n" +
                        "%hue_error" + "\n" +
                        "Contains an error explanation if something went wrong. (only available when \u2018Continue Task After Error\u2019 is set to true)");

        return blurbBuilder.toString();
    }

    /**
     * The dialog is not cancelable, so the user must choose. Continue only closes it and leaves
     * the activity open with nothing restored.
     */
    private void showLegacyBundleDialog()
    {
        new AlertDialog.Builder(this)
                .setTitle("Legacy Bundle Detected")
                .setMessage("You are trying to reconfigure an older HueState configuration, this means the previous selected bridge and light will be reset. To keep the configuration for this task intact you can cancel and add a fresh HueState task, or simply reconfigure using the new UI.")
                .setPositiveButton("Continue", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        HueStateActivity.this.setResult(RESULT_CANCELED);
                        HueStateActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Stores the light, then fills every variable row from the light and its state. The on row and
     * its inverted row always show opposite values.
     */
    private void showLight(HueLight light)
    {
        selectedLight = light;

        mVariableTypeView.setValue(light.getType());
        mVariableNameView.setValue(light.getName());
        mVariableModelIdView.setValue(light.getModelid());
        mVariableManufacturernameView.setValue(light.getManufacturername());
        mVariableUniqueIdView.setValue(light.getUniqueid());
        mVariableSwVersionView.setValue(light.getSwversion());
        mVariablePositionView.setValue(light.getPosition());
        mVariableOnView.setValue(light.getState().getOn());
        mVariableOnInvertedView.setValue(!light.getState().getOn());
        mVariableBriView.setValue(light.getState().getBri());
        mVariableHueView.setValue(light.getState().getHue());
        mVariableSatView.setValue(light.getState().getSat());
        mVariableEffectView.setValue(light.getState().getEffect());
        mVariableXyView.setValue(light.getState().getXy());
        mVariableCtView.setValue(light.getState().getCt());
        mVariableAlertView.setValue(light.getState().getAlert());
        mVariableColorModeView.setValue(light.getState().getColormode());
        mVariableReachableView.setValue(light.getState().getReachable());
    }

    /**
     * Any action type other than this action counts as legacy, including a stored label that maps
     * to a different action.
     */
    private boolean isLegacyBundle(Bundle bundle)
    {
        ActionType actionType = ActionType.fromActionType(bundle.getString("ACTION_TYPE:String"));

        return actionType != ActionType.HueStateAction;
    }
}
