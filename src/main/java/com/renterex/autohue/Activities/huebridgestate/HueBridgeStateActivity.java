/*
 * Lets the user pick a Hue bridge for a plugin action and hands that choice back to the host as a
 * result bundle. The activity is the view for BridgeStatePresenter. onStart asks the presenter for
 * the bridge list, and showBridges fills the spinner with it. A spinner pick asks the presenter
 * for that bridge's info, and the presenter answers through showLoading, showError or
 * showBridgeInfo, which switch between four panes. selectedBridge is the shared state: onCreate
 * restores it from the saved or incoming bundle, spinner picks replace it, and createResultIntent
 * serializes it on save or back.
 */
package com.renterex.autohue.Activities.huebridgestate;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.renterex.autohue.Activities.huebridgestate.presenter.BridgeStatePresenter;
import com.renterex.autohue.Activities.huebridgestate.presenter.BridgeStatePresenterImpl;
import com.renterex.autohue.Activities.huestate.VariableView;
import com.renterex.autohue.Activities.managehuebridge.ManageHueBridgeActivity;
import com.renterex.autohue.AutoHueApplication;
import com.renterex.autohue.Objects.BridgeInfo;
import com.renterex.autohue.R;
import com.renterex.autohue.Receivers.ActionType;
import com.renterex.autohue.Tasker.TaskerHelper;
import com.renterex.autohue.db.Bridge;
import com.renterex.autohue.util.AnalyticsEvents;
import com.renterex.autohue.util.BatteryOptimisationDialog;
import com.renterex.autohue.util.NetworkUtils;

import java.util.List;

public class HueBridgeStateActivity extends AppCompatActivity implements HueBridgeStateView {

	@BindView(R.id.toolbar)
	Toolbar mToolbar;
	@BindView(R.id.select_bridge_spinner)
	Spinner mSelectBridgeSpinner;
	@BindView(R.id.edit_bridges_imageview)
	ImageView mEditBridgeButton;

	@BindView(R.id.content_view)
	ViewGroup mContentView;
	@BindView(R.id.no_bridge_selected_view)
	ViewGroup mEmptyView;
	@BindView(R.id.loading_bridge_data_view)
	ViewGroup mLoadingView;
	@BindView(R.id.error_view)
	ViewGroup mErrorView;
	@BindView(R.id.error_view_text)
	TextView mErrorText;
	@BindView(R.id.error_view_retry_button)
	Button mErrorButton;

	@BindView(R.id.variable_bridge_config)
	VariableView mConfigVariableView;
	@BindView(R.id.variable_bridge_light_names)
	VariableView mLightNamesVariableView;
	@BindView(R.id.variable_bridge_light_positions)
	VariableView mLightPositionsVariableView;
	@BindView(R.id.variable_bridge_group_names)
	VariableView mGroupNamesVariableView;
	@BindView(R.id.variable_bridge_group_positions)
	VariableView mGroupPositionsVariableView;
	@BindView(R.id.variable_bridge_group_state)
	VariableView mGroupStatesVariableView;
	@BindView(R.id.variable_bridge_light_state)
	VariableView mLightStatesVariableView;
	@BindView(R.id.variable_bridge_group_count)
	VariableView mGroupsCountVariableView;
	@BindView(R.id.variable_bridge_light_count)
	VariableView mLightsCountVariableView;
	@BindView(R.id.variable_bridge_complete_response)
	VariableView mCompleteJsonResponseVariableView;

	/**
	 * Assigned in onCreate after setupListeners has run. This works because the listeners only
	 * read this field when they fire, and by then it is set.
	 */
	private BridgeStatePresenter presenter;
	/**
	 * Replaced on every non-empty showBridges call. The spinner listener uses it to turn a
	 * position into a Bridge.
	 */
	private BridgeSpinnerAdapter bridgeAdapter;
	/**
	 * The bridge written into the result. Null means nothing is chosen, and then both back and
	 * save return RESULT_CANCELED.
	 */
	private Bridge selectedBridge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsEvents.startHueState(this);
		setContentView(R.layout.activity_hue_bridge_state);
		ButterKnife.bind(this);

		setSupportActionBar(mToolbar);
		setupListeners();

		presenter = new BridgeStatePresenterImpl(this);

		BatteryOptimisationDialog.showBatteryOptimisationDialog(this);

		showFirstTimeDialog();

		// A saved state bundle takes priority over the launching intent, so after re-creation the
		// screen keeps the bridge picked last rather than the one the host sent. Either way the
		// bridge is set before onStart calls loadBridges, so showBridges can preselect it.
		if (savedInstanceState != null && savedInstanceState.containsKey("com.twofortyfouram.locale.intent.extra.BUNDLE")) {
			loadBridgeFromBundle(savedInstanceState.getBundle("com.twofortyfouram.locale.intent.extra.BUNDLE"));
		} else if (getIntent() != null && getIntent().hasExtra("com.twofortyfouram.locale.intent.extra.BUNDLE")) {
			loadBridgeFromBundle(getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE"));
		}
	}

	private void loadBridgeFromBundle(Bundle bundle) {
		// Reads the JSON that createResultIntent stores under ACTION_EXTRA. If the string is
		// missing, Gson returns null and the current selection is left unchanged.
		Bridge bridge = AutoHueApplication.getGson().fromJson(bundle.getString("ACTION_EXTRA"), Bridge.class);
		if (bridge != null) {
			selectedBridge = bridge;
		}
	}

	private void showFirstTimeDialog() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The flag defaults to true, so the dialog keeps appearing until the user taps the
		// positive button. Dismissing it any other way leaves the flag set, and the dialog shows
		// again next time.
		if (prefs.getBoolean("FIRST_TIME_HUE_BRIDGE_STATE", true)) {
			new AlertDialog.Builder(this)
					.setTitle("Hue Bridge State")
					.setMessage("Use this action to retrieve lots of info from the Hue Bridge. " +
							"Variables that will be available after the execution of this task are listed in this screen. " +
							"(if you simply want to change the state of a light refer to the Hue 2.0 action)")
					.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							prefs.edit().putBoolean("FIRST_TIME_HUE_BRIDGE_STATE", false).apply();
						}
					}).show();
		}
	}

	private void setupListeners() {
		mErrorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry repeats whichever load applies: the info of the chosen bridge, or the
				// bridge list when none is chosen, as after the empty-list message.
				if (selectedBridge != null) {
					presenter.loadBridgeInfo(selectedBridge);
				} else {
					presenter.loadBridges();
				}
			}
		});

		mEditBridgeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ManageHueBridgeActivity.start(HueBridgeStateActivity.this);
			}
		});

		mSelectBridgeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
				// Every selection overwrites selectedBridge and reloads that bridge's info. This
				// includes the selection the spinner makes by itself once a new adapter is set.
				selectedBridge = (Bridge) bridgeAdapter.getItem(i);
				presenter.loadBridgeInfo(selectedBridge);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each return to the screen, so bridges added or removed in
		// ManageHueBridgeActivity appear in the spinner.
		presenter.loadBridges();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.menu_cancel_save_help, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.menu_save) {
			// Save goes through onBackPressed, so both paths build the result the same way.
			onBackPressed();
		} else if (item.getItemId() == R.id.menu_cancel) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (item.getItemId() == R.id.menu_help) {
			NetworkUtils.openUrl(this, "http://help.example/#tutorials");
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// With a chosen bridge the activity finishes with RESULT_OK and the plugin bundle. Without
		// one it reports a cancel.
		if (selectedBridge != null) {
			setResult(RESULT_OK, createResultIntent());
			finish();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (selectedBridge != null) {
			Intent resultIntent = createResultIntent();
			// Only the inner bundle is kept, under the same key onCreate checks, so
			// loadBridgeFromBundle reads it back when the activity is re-created.
			outState.putBundle("com.twofortyfouram.locale.intent.extra.BUNDLE", resultIntent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE"));
		}
		super.onSaveInstanceState(outState);
	}

	private Intent createResultIntent() {
		Intent returnIntent = new Intent();
		Bundle b = new Bundle();

		// An empty key list tells a host that supports variable replacement to replace none of
		// this bundle's strings.
		if (TaskerHelper.TaskerResult.hostSupportsVariableReplacement(this)) {
			TaskerHelper.TaskerResult.setVariableReplaceKeys(b, new String[0]);
		}

		// Asks the host to wait up to 10000 ms, that is 10 seconds, for the action to finish.
		TaskerHelper.TaskerResult.requestTimeoutMS(returnIntent, 10000);

		// The label records which action type this bundle holds, for the code that later runs the
		// action.
		b.putString("ACTION_TYPE:String", ActionType.HueBridgeStateAction.label);
		returnIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", createBlurb());
		// The whole Bridge is stored as JSON. loadBridgeFromBundle parses this same key.
		b.putString("ACTION_EXTRA", AutoHueApplication.getGson().toJson(selectedBridge));
		b.putInt("com.renterex.AutoHue.extra.INT_VERSION_CODE", 187);
		returnIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", b);
		return returnIntent;
	}

	/**
	 * Builds the text the host shows for the saved action: the bridge IP, then the variables the
	 * action sets. It dereferences selectedBridge, so it may only run when a bridge is chosen;
	 * both callers check for that first.
	 */
	private String createBlurb() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Bridge: " + selectedBridge.getIpAddress());
		stringBuilder.append("\n\n");

		stringBuilder.append("--- variables ---").append("\n");
		stringBuilder.append("all variables shown inside the config page and those shown below are available after executing this action.")
				.append("\n\n");
		stringBuilder.append("%hue_bridge_id")
				.append("\n")
				.append("The id of the targeted bridge.")
				.append("\n\n");
		stringBuilder.append("%hue_bridge_ip")
				.append("\n")
				.append("The IP Address of the targeted Hue Bridge.")
				.append("\n\n");
		stringBuilder.append("%hue_error")
				.append("\n")
				.append("Contains an error explanation if something went wrong. (only available when ‘Continue Task After Error’ is set to true)");
		return stringBuilder.toString();
	}

	/**
	 * This method and the pane methods below each make one pane visible and hide the other three.
	 * showBridges changes panes only when the list is empty.
	 */
	@Override
	public void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.GONE);
		mContentView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
	}

	@Override
	public void showError(ErrorType errorType) {
		mLoadingView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.VISIBLE);
		mContentView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);

		// Picks the message by error type. The retry button under it is wired in setupListeners.
		switch (errorType) {
			case CONNECTION_ERROR:
				mErrorText.setText(R.string.hue_edit_connection_error);
				break;
			case AUTHORIZATION_ERROR:
				mErrorText.setText(R.string.hue_edit_authorization_error);
				break;
		}
	}

	@Override
	public void showBridgeInfo(BridgeInfo bridgeInfo) {
		mLoadingView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.GONE);
		mContentView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);

		mConfigVariableView.setValue("Will contain complete config json object");
		// Only the two counts come from the loaded data; the other rows hold fixed descriptions of
		// the variables the action will set. For a bridge with 3 groups and 5 lights, these rows
		// show 3 and 5.
		mGroupsCountVariableView.setValue(bridgeInfo.getGroups().size());
		mLightsCountVariableView.setValue(bridgeInfo.getLights().size());
		mGroupNamesVariableView.setValue("Replace (i) for 1..(nr of groups) to get the group names");
		mLightNamesVariableView.setValue("Replace (i) for 1..(nr of lights) to get the light names");
		mGroupPositionsVariableView.setValue("Replace (i) for 1..(nr of groups) to get the group position");
		mLightPositionsVariableView.setValue("Replace (i) for 1..(nr of lights) to get the light position");
		mGroupStatesVariableView.setValue("Replace (i) for 1..(nr of groups) to get the group state object as json");
		mLightStatesVariableView.setValue("Replace (i) for 1..(nr of lights) to get the light state object as json");
		mCompleteJsonResponseVariableView.setValue("Will contain complete response json (warning: huge text)");
	}

	@Override
	public void showLoadingForBridge(Bridge bridge) {
		mLoadingView.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.GONE);
		mContentView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
	}

	@Override
	public void showBridges(List<Bridge> bridges) {
		// With no bridges, the error pane and its retry button explain what to do. The selection
		// is cleared so that leaving the screen returns RESULT_CANCELED.
		if (bridges.isEmpty()) {
			mLoadingView.setVisibility(View.GONE);
			mErrorView.setVisibility(View.VISIBLE);
			mContentView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);

			mErrorText.setText("Start by adding a bridge using the PLUS button");
			selectedBridge = null;
		} else {
			// The index comes from the current selection, before the adapter is swapped, and
			// indexOf matches through Bridge.equals. For example, with bridges [A, B] and B
			// restored, the index is 1 and B is selected. With no match the index is -1, the
			// spinner keeps its default first item, and its listener then makes that item
			// selectedBridge.
			int index = bridges.indexOf(selectedBridge);
			bridgeAdapter = new BridgeSpinnerAdapter(bridges);
			mSelectBridgeSpinner.setAdapter(bridgeAdapter);
			if (index >= 0) {
				mSelectBridgeSpinner.setSelection(index);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching here pairs with the presenter being built in onCreate, so each presenter
		// serves exactly one activity instance.
		presenter.detach();
	}
}
