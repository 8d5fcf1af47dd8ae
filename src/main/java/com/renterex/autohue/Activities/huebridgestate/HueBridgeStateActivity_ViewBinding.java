/*
 * Connects the fields of HueBridgeStateActivity to the views in its layout and clears them again
 * afterwards. The constructor looks up each bound id under the given root view and stores the view
 * in the matching field. unbind later sets every one of those fields back to null, and it may run
 * only once per binding.
 */
package com.renterex.autohue.Activities.huebridgestate;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renterex.autohue.Activities.huestate.VariableView;
import com.renterex.autohue.R;

/**
 * Holds the activity between binding and unbinding; null once unbind has run.
 */
public class HueBridgeStateActivity_ViewBinding implements Unbinder {
  private HueBridgeStateActivity target;

  /**
   * Each lookup throws an exception naming the field if the id is missing from the layout or the
   * view has a different type. A layout change therefore fails at bind time instead of leaving a
   * null field to fail later.
   */
  public HueBridgeStateActivity_ViewBinding(HueBridgeStateActivity target, View source) {
    this.target = target;

    // The order of these assignments does not matter, because each lookup is independent and only
    // reads from source.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSelectBridgeSpinner = Utils.findRequiredViewAsType(source, R.id.select_bridge_spinner, "field 'mSelectBridgeSpinner'", Spinner.class);
    target.mEditBridgeButton = Utils.findRequiredViewAsType(source, R.id.edit_bridges_imageview, "field 'mEditBridgeButton'", ImageView.class);
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", ViewGroup.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.no_bridge_selected_view, "field 'mEmptyView'", ViewGroup.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_bridge_data_view, "field 'mLoadingView'", ViewGroup.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ViewGroup.class);
    target.mErrorText = Utils.findRequiredViewAsType(source, R.id.error_view_text, "field 'mErrorText'", TextView.class);
    target.mErrorButton = Utils.findRequiredViewAsType(source, R.id.error_view_retry_button, "field 'mErrorButton'", Button.class);
    target.mConfigVariableView = Utils.findRequiredViewAsType(source, R.id.variable_bridge_config, "field 'mConfigVariableView'", VariableView.class);
    target.mLightNamesVariableView = Utils.findRequiredViewAsType(source, R.id.variable_bridge_light_names, "field 'mLightNamesVariableView'", VariableView.class);
    target.mLightPositionsVariableView = Utils.findRequiredViewAsType(source, R.id.variable_bridge_light_positions, "field 'mLightPositionsVariableView'", VariableView.class);
    target.mGroupNamesVariableView = Utils.findRequiredViewAsType(source, R.id.variable_bridge_group_names, "field 'mGroupNamesVariableView'", VariableView.class);
    target.mGroupPositionsVariableView = Utils.findRequiredViewAsType(source, R.id.variable_bridge_group_positions, "field 'mGroupPositionsVariableView'", VariableView.class);
    target.mGroupStatesVariableView = Utils.findRequiredViewAsType(source, R.id.variable_bridge_group_state, "field 'mGroupStatesVariableView'", VariableView.class);
    target.mLightStatesVariableView = Utils.findRequiredViewAsType(source, R.id.variable_bridge_light_state, "field 'mLightStatesVariableView'", VariableView.class);
    target.mGroupsCountVariableView = Utils.findRequiredViewAsType(source, R.id.variable_bridge_group_count, "field 'mGroupsCountVariableView'", VariableView.class);
    target.mLightsCountVariableView = Utils.findRequiredViewAsType(source, R.id.variable_bridge_light_count, "field 'mLightsCountVariableView'", VariableView.class);
    target.mCompleteJsonResponseVariableView = Utils.findRequiredViewAsType(source, R.id.variable_bridge_complete_response, "field 'mCompleteJsonResponseVariableView'", VariableView.class);
  }

  @Override
  public void unbind() {
    HueBridgeStateActivity target = this.target;
    // The target reference doubles as the bound flag. The first unbind clears it, so a second call
    // throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to its views once they are unbound.
    target.mToolbar = null;
    target.mSelectBridgeSpinner = null;
    target.mEditBridgeButton = null;
    target.mContentView = null;
    target.mEmptyView = null;
    target.mLoadingView = null;
    target.mErrorView = null;
    target.mErrorText = null;
    target.mErrorButton = null;
    target.mConfigVariableView = null;
    target.mLightNamesVariableView = null;
    target.mLightPositionsVariableView = null;
    target.mGroupNamesVariableView = null;
    target.mGroupPositionsVariableView = null;
    target.mGroupStatesVariableView = null;
    target.mLightStatesVariableView = null;
    target.mGroupsCountVariableView = null;
    target.mLightsCountVariableView = null;
    target.mCompleteJsonResponseVariableView = null;
  }
}
