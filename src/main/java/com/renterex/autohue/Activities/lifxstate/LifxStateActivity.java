/*
 * A plugin configuration screen: the user enters a LIFX cloud token, loads the account's lights
 * through LifxStateLoader, picks one in a spinner and sees its current values. On save it returns
 * a bundle naming that light. The loader calls back through the LifxStateListener methods, which
 * switch among four panels: loading, content, empty and error. selectedIndex links the spinner to
 * the result: showLight sets it, showLoading resets it to -1, and finish builds a result only when
 * it is set. A light id from a saved bundle is kept so the spinner can reselect that light once
 * lights load.
 */
package com.renterex.autohue.Activities.lifxstate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renterex.autohue.Activities.BasePluginActivity;
import com.renterex.autohue.Activities.huestate.VariableView;
import com.renterex.autohue.Adapters.LightSpinnerAdapter;
import com.renterex.autohue.Objects.Constants;
import com.renterex.autohue.Objects.LifxState;
import com.renterex.autohue.R;
import com.renterex.autohue.Tasker.TaskerHelper;
import com.renterex.autohue.bundle.BundleSanitizer;
import com.renterex.autohue.bundle.LifxVariableBundle;
import com.renterex.autohue.helpers.DialogUtils;
import com.renterex.autohue.preferences.TokenStore;
import com.renterex.autohue.util.AnalyticsEvents;
import com.renterex.autohue.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class LifxStateActivity extends AppCompatActivity implements LifxStateListener {

    /**
     * Set by the don't-save menu item, so finish cancels.
     */
    private boolean dontSave;

    private List<LifxState> lights = new ArrayList<>();
    /**
     * -1 means no light is selected.
     */
    private int selectedIndex = -1;
    /**
     * Light id read from the incoming bundle, used to reselect that light after loading.
     */
    private String selectedLightUniqueId;
    private LightSpinnerAdapter spinnerAdapter;

    @BindView(R.id.variable_lifx_hue)
    VariableView mVariableLifxHue;
    @BindView(R.id.variable_lifx_bri)
    VariableView mVariableLifxBri;
    @BindView(R.id.variable_lifx_sat)
    VariableView mVariableLifxSat;
    @BindView(R.id.variable_lifx_on)
    VariableView mVariableLifxOn;
    @BindView(R.id.variable_lifx_id)
    VariableView mVariableLifxId;
    @BindView(R.id.variable_lifx_name)
    VariableView mVariableLifxName;
    @BindView(R.id.variable_lifx_lastseen)
    VariableView mVariableLifxLastSeen;
    @BindView(R.id.variable_lifx_connected)
    VariableView mVariableLifxConnected;
    @BindView(R.id.variable_lifx_kelvin)
    VariableView mVariableLifxKelvin;
    @BindView(R.id.light_select_spinner)
    Spinner mLightSpinner;
    @BindView(R.id.refresh_lights_button)
    ImageView mRefreshLightsButton;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.lifx_token_help_imageview)
    ImageView mCloudTokenHelpImage;
    @BindView(R.id.lifx_cloud_token_edittext)
    EditText mCloudTokenEditText;
    @BindView(R.id.refresh_button)
    Button mRefreshButton;
    @BindView(R.id.no_bridge_selected_view)
    ViewGroup mEmptyView;
    @BindView(R.id.loading_bridge_data_view)
    ViewGroup mLoadingView;
    @BindView(R.id.content_view)
    ViewGroup mContentView;
    @BindView(R.id.error_view)
    ViewGroup mErrorView;
    @BindView(R.id.error_view_text)
    TextView mErrorText;
    @BindView(R.id.error_view_retry_button)
    Button mErrorButton;
    /**
     * Created in onCreate after the views are bound. Every click handler goes through it.
     */
    private LifxStateLoader presenter;

    /**
     * Fills every variable view from the light at position and records that position for finish.
     * It does nothing when the list is empty.
     */
    private void showLight(int position) {
        if (lights.size() == 0)
            return;

        LifxState light = lights.get(position);
        selectedIndex = position;
        mVariableLifxHue.setValue(light.getColor().getHue());
        mVariableLifxBri.setValue(light.getBrightness());
        mVariableLifxSat.setValue(light.getColor().getSaturation());
        mVariableLifxOn.setValue(light.getPower());
        mVariableLifxConnected.setValue(light.getConnected());
        mVariableLifxLastSeen.setValue(light.getLastSeen());
        mVariableLifxName.setValue(light.getLabel());
        mVariableLifxId.setValue(light.getId());
        mVariableLifxKelvin.setValue(light.getColor().getKelvin());
    }

    private void setupButtons() {
        mCloudTokenHelpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showInfoDialog(LifxStateActivity.this, getString(R.string.token_info_dialog_content_text), getString(R.string.info));
            }
        });

        // One listener serves the retry, refresh icon and refresh button. Each reloads with the
        // token currently typed in the field, not the stored one.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.loadLights(mCloudTokenEditText.getText().toString());
            }
        };
        mErrorButton.setOnClickListener(onClickListener);
        mRefreshLightsButton.setOnClickListener(onClickListener);
        mRefreshButton.setOnClickListener(onClickListener);
    }

    private void setupSpinner(){
        // The adapter starts over the initial empty list. showLights later hands it the loaded
        // list through setLifxStates.
        spinnerAdapter = new LightSpinnerAdapter(lights, this);
        mLightSpinner.setAdapter(spinnerAdapter);

        mLightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}

            // Picking a spinner item shows that light and sets selectedIndex.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                showLight(position);
            }
        });
    }

    /**
     * Reads the token from the private "TOKEN" preferences under "lifx_tok". The empty default is
     * returned when none is stored.
     */
    private String loadToken() {
        TokenStore st = new TokenStore(this, getSharedPreferences("TOKEN", MODE_PRIVATE));
        return st.getString("lifx_tok", "");
    }

    /**
     * Needs a valid selectedIndex; finish calls this only when one is set. The token comes from
     * storage, not from the edit field.
     */
    private Bundle buildResultBundle() {
        Bundle bundle = LifxVariableBundle.createLifxVariableBundle();
        bundle.putInt("BUNDLE_VERSION_CODE:Int", Constants.getVersionCode(this));
        bundle.putString("CLOUD_API_KEY:String", loadToken());
        bundle.putString("UNIQUE_ID:String", lights.get(selectedIndex).getId());
        return bundle;
    }

    /**
     * The text summary returned beside the bundle: the target light's label and a note about
     * variables.
     */
    private String buildBlurb() {
        StringBuilder blurb = new StringBuilder("Target: " + lights.get(selectedIndex).getLabel());
        blurb.append("\n\n");
        blurb.append("--- variables ---").append("\n");
        blurb.append("all variables shown inside the config page are available after executing this action.");
        return blurb.toString();
    }

    void refreshLights() {
        presenter.loadLights(mCloudTokenEditText.getText().toString());
    }

    /**
     * commit writes the token synchronously before returning.
     */
    @Override
    public void saveCloudToken(String cloudToken) {
        new TokenStore(this, getSharedPreferences("TOKEN", MODE_PRIVATE)).edit().putString("lifx_tok", cloudToken).commit();
    }


    @Override
    public void showLights(List<LifxState> lifxLights) {
        // The field now points at the new list, so showLight and the result read the lights just
        // loaded.
        lights = lifxLights;
        spinnerAdapter.setLifxStates(lifxLights);
        // Reselects the light saved in the bundle if it appears in the new list.
        for (int i = 0; i < lifxLights.size(); i++) {
            if (lifxLights.get(i).getId().equals(selectedLightUniqueId))
                mLightSpinner.setSelection(i);
        }
        mContentView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void showNoLights() {
        mContentView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void showError(String errorMessage) {
        mContentView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mErrorText.setText(errorMessage);
    }

    @Override
    public void showLoading() {
        // Reset so a finish during loading cancels instead of indexing a list that is about to be
        // replaced.
        selectedIndex = -1;
        mContentView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Don't-save and no selection both cancel. Otherwise the bundle and blurb are returned.
     */
    @Override
    public void finish(){
        if (dontSave) {
            setResult(RESULT_CANCELED);
        } else if (selectedIndex == -1) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", buildResultBundle());
            intent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", buildBlurb());
            // Only when the host's extras report synchronous execution is a 10000 ms timeout added
            // to the result intent.
            if (TaskerHelper.TaskerResult.hostSupportsSynchronousExecution(getIntent().getExtras())) {
                TaskerHelper.TaskerResult.requestTimeoutMS(intent, 10000);
            }
            setResult(RESULT_OK, intent);
        }
        // setResult runs first so the result is in place when the activity closes.
        super.finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsEvents.startLifxState(this);

        setContentView(R.layout.activity_lifx_state);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        // The intent's extras are checked before the locale bundle is read from them.
        BundleSanitizer.clearIntentBundleIfCorrupt(getIntent());

        Bundle localeBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

        BundleSanitizer.clearIfCorrupt(localeBundle);

        // The spinner and buttons are wired before the presenter exists, and before any light can
        // load.
        setupSpinner();
        setupButtons();

        // Read before the first load so showLights can reselect the saved light.
        if (localeBundle != null && LifxVariableBundle.isLifxVariableBundle(localeBundle)) {
            selectedLightUniqueId = localeBundle.getString("UNIQUE_ID:String");
        }

        // Filled before refreshLights, which reads the token from this field.
        mCloudTokenEditText.setText(loadToken());

        BasePluginActivity.promptBatteryOptimisation(this);

        presenter = new LifxStateLoader(this);

        // First load of lights, using the stored token.
        refreshLights();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.twofortyfouram_locale_help_save_dontsave, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {

            // The flag is set before finish so finish returns a cancelled result.
            case R.id.twofortyfouram_locale_menu_dontsave: {
                dontSave = true;
                this.finish();
                break;
            }
            // Save and the home button both finish without setting the flag, so a selected light
            // is returned.
            case R.id.twofortyfouram_locale_menu_save: {
                this.finish();
                break;
            }
            case R.id.twofortyfouram_locale_menu_help: {
                try {
                    NetworkUtils.openUrl(this, "http://plugin-help.example/#tutorials");
                } catch (Exception e) {
                    // A failure to open help reports the menu item as not handled.
                    ret = false;
                }
                break;
            }
            case android.R.id.home: {
                this.finish();
                break;
            }
            default: {
                ret = super.onOptionsItemSelected(item);
                break;
            }
        }

        return ret;
    }
}
