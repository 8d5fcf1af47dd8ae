/*
 * Binds the LIFX state screen's views into fields of its activity and later clears them, following
 * the Butter Knife Unbinder contract. The constructor looks up each view by id in the given source
 * view, casts it to the field's type and stores it straight into the activity's field. unbind sets
 * each of those fields back to null. The binding holds the activity only between these two calls,
 * so unbind may run once and a second call throws. Each lookup passes a description naming its
 * field for the failure message.
 */
package com.renterex.autohue.Activities.lifxstate;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renterex.autohue.Activities.huestate.VariableView;
import com.renterex.autohue.R;

public class LifxStateActivity_ViewBinding implements Unbinder {
  private LifxStateActivity target;

  /**
   * Every lookup is required. If an id is missing from source or the view found has another type,
   * Butter Knife's helper throws and names the field from the description string. A layout that
   * drops one of these ids therefore makes construction fail instead of leaving a null field.
   */
  public LifxStateActivity_ViewBinding(LifxStateActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mLightSpinner = Utils.findRequiredViewAsType(source, R.id.light_select_spinner, "field 'mLightSpinner'", Spinner.class);
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", ViewGroup.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.no_bridge_selected_view, "field 'mEmptyView'", ViewGroup.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_bridge_data_view, "field 'mLoadingView'", ViewGroup.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ViewGroup.class);
    target.mErrorText = Utils.findRequiredViewAsType(source, R.id.error_view_text, "field 'mErrorText'", TextView.class);
    target.mErrorButton = Utils.findRequiredViewAsType(source, R.id.error_view_retry_button, "field 'mErrorButton'", Button.class);
    target.mRefreshButton = Utils.findRequiredViewAsType(source, R.id.refresh_button, "field 'mRefreshButton'", Button.class);
    target.mRefreshLightsButton = Utils.findRequiredViewAsType(source, R.id.refresh_lights_button, "field 'mRefreshLightsButton'", ImageView.class);
    target.mCloudTokenEditText = Utils.findRequiredViewAsType(source, R.id.lifx_cloud_token_edittext, "field 'mCloudTokenEditText'", EditText.class);
    target.mCloudTokenHelpImage = Utils.findRequiredViewAsType(source, R.id.lifx_token_help_imageview, "field 'mCloudTokenHelpImage'", ImageView.class);
    // These nine lookups cast to VariableView from the huestate package, so each of these ids must
    // point to a VariableView in the layout.
    target.mVariableLifxHue = Utils.findRequiredViewAsType(source, R.id.variable_lifx_hue, "field 'mVariableLifxHue'", VariableView.class);
    target.mVariableLifxBri = Utils.findRequiredViewAsType(source, R.id.variable_lifx_bri, "field 'mVariableLifxBri'", VariableView.class);
    target.mVariableLifxSat = Utils.findRequiredViewAsType(source, R.id.variable_lifx_sat, "field 'mVariableLifxSat'", VariableView.class);
    target.mVariableLifxOn = Utils.findRequiredViewAsType(source, R.id.variable_lifx_on, "field 'mVariableLifxOn'", VariableView.class);
    target.mVariableLifxConnected = Utils.findRequiredViewAsType(source, R.id.variable_lifx_connected, "field 'mVariableLifxConnected'", VariableView.class);
    target.mVariableLifxLastSeen = Utils.findRequiredViewAsType(source, R.id.variable_lifx_lastseen, "field 'mVariableLifxLastSeen'", VariableView.class);
    target.mVariableLifxName = Utils.findRequiredViewAsType(source, R.id.variable_lifx_name, "field 'mVariableLifxName'", VariableView.class);
    target.mVariableLifxId = Utils.findRequiredViewAsType(source, R.id.variable_lifx_id, "field 'mVariableLifxId'", VariableView.class);
    target.mVariableLifxKelvin = Utils.findRequiredViewAsType(source, R.id.variable_lifx_kelvin, "field 'mVariableLifxKelvin'", VariableView.class);
  }

  /**
   * Clears the stored activity first, then nulls all twenty-one fields that the constructor set,
   * so the activity's views are no longer held through these fields.
   */
  @Override
  public void unbind() {
    // Copying to a local lets the binding drop its reference before the fields are cleared through
    // the copy.
    LifxStateActivity target = this.target;
    // A null target means unbind already ran, so a repeated call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mLightSpinner = null;
    target.mContentView = null;
    target.mEmptyView = null;
    target.mLoadingView = null;
    target.mErrorView = null;
    target.mErrorText = null;
    target.mErrorButton = null;
    target.mRefreshButton = null;
    target.mRefreshLightsButton = null;
    target.mCloudTokenEditText = null;
    target.mCloudTokenHelpImage = null;
    target.mVariableLifxHue = null;
    target.mVariableLifxBri = null;
    target.mVariableLifxSat = null;
    target.mVariableLifxOn = null;
    target.mVariableLifxConnected = null;
    target.mVariableLifxLastSeen = null;
    target.mVariableLifxName = null;
    target.mVariableLifxId = null;
    target.mVariableLifxKelvin = null;
  }
}
