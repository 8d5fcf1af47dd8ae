/*
 * Binds the views of a hue state screen into fields of a HueStateActivity and releases them again.
 * The constructor looks up each view by resource id under the given root view, checks its type and
 * writes it straight into the activity's fields. unbind nulls those same fields and the stored
 * target, so it can succeed only once per binding. Lookups go through
 * Utils.findRequiredViewAsType, which fails when an id is missing or its view has another type, so
 * the layout must contain every id listed here.
 */
package com.renterex.autohue.Activities.huestate;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renterex.autohue.R;

/**
 * Pairs one activity with its bound views; the activity keeps this object to call unbind later.
 */
public class HueStateActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, and that null is how a second unbind call is
   * detected.
   */
  private HueStateActivity target;

  /**
   * The source is the root that holds the inflated layout, and each lookup searches only beneath
   * it; the fields must be assigned before the activity reads any of them.
   */
  public HueStateActivity_ViewBinding(HueStateActivity target, View source) {
    this.target = target;

    // The quoted field description is used only to name the field in the failure message; it does
    // not affect which view is found.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSelectBridgeSpinner = Utils.findRequiredViewAsType(source, R.id.select_bridge_spinner, "field 'mSelectBridgeSpinner'", Spinner.class);
    target.mSelectLightSpinner = Utils.findRequiredViewAsType(source, R.id.light_select_spinner, "field 'mSelectLightSpinner'", Spinner.class);
    // The edit bridge control is bound as an ImageView, so the activity field must accept an
    // ImageView rather than a Button.
    target.mEditBridgeButton = Utils.findRequiredViewAsType(source, R.id.edit_bridges_imageview, "field 'mEditBridgeButton'", ImageView.class);
    // The content, empty, loading and error containers are bound as plain ViewGroups, so any
    // layout type works for them.
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", ViewGroup.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.no_bridge_selected_view, "field 'mEmptyView'", ViewGroup.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_bridge_data_view, "field 'mLoadingView'", ViewGroup.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ViewGroup.class);
    target.mErrorText = Utils.findRequiredViewAsType(source, R.id.error_view_text, "field 'mErrorText'", TextView.class);
    target.mErrorButton = Utils.findRequiredViewAsType(source, R.id.error_view_retry_button, "field 'mErrorButton'", Button.class);
    target.mRefreshLightsButton = Utils.findRequiredViewAsType(source, R.id.refresh_lights_button, "field 'mRefreshLightsButton'", ImageView.class);
    // From here to the end of the constructor every lookup binds a VariableView, each showing one
    // named value of the selected light.
    target.mVariableTypeView = Utils.findRequiredViewAsType(source, R.id.variable_hue_type, "field 'mVariableTypeView'", VariableView.class);
    target.mVariableNameView = Utils.findRequiredViewAsType(source, R.id.variable_hue_name, "field 'mVariableNameView'", VariableView.class);
    target.mVariableModelIdView = Utils.findRequiredViewAsType(source, R.id.variable_hue_modelid, "field 'mVariableModelIdView'", VariableView.class);
    target.mVariableManufacturernameView = Utils.findRequiredViewAsType(source, R.id.variable_hue_manufacturername, "field 'mVariableManufacturernameView'", VariableView.class);
    target.mVariableUniqueIdView = Utils.findRequiredViewAsType(source, R.id.variable_hue_uniqueid, "field 'mVariableUniqueIdView'", VariableView.class);
    target.mVariableSwVersionView = Utils.findRequiredViewAsType(source, R.id.variable_hue_swversion, "field 'mVariableSwVersionView'", VariableView.class);
    target.mVariablePositionView = Utils.findRequiredViewAsType(source, R.id.variable_hue_position, "field 'mVariablePositionView'", VariableView.class);
    target.mVariableOnView = Utils.findRequiredViewAsType(source, R.id.variable_hue_on, "field 'mVariableOnView'", VariableView.class);
    target.mVariableOnInvertedView = Utils.findRequiredViewAsType(source, R.id.variable_hue_on_inverted, "field 'mVariableOnInvertedView'", VariableView.class);
    target.mVariableBriView = Utils.findRequiredViewAsType(source, R.id.variable_hue_bri, "field 'mVariableBriView'", VariableView.class);
    target.mVariableHueView = Utils.findRequiredViewAsType(source, R.id.variable_hue_hue, "field 'mVariableHueView'", VariableView.class);
    target.mVariableSatView = Utils.findRequiredViewAsType(source, R.id.variable_hue_sat, "field 'mVariableSatView'", VariableView.class);
    target.mVariableEffectView = Utils.findRequiredViewAsType(source, R.id.variable_hue_effect, "field 'mVariableEffectView'", VariableView.class);
    target.mVariableXyView = Utils.findRequiredViewAsType(source, R.id.variable_hue_xy, "field 'mVariableXyView'", VariableView.class);
    target.mVariableCtView = Utils.findRequiredViewAsType(source, R.id.variable_hue_ct, "field 'mVariableCtView'", VariableView.class);
    target.mVariableAlertView = Utils.findRequiredViewAsType(source, R.id.variable_hue_alert, "field 'mVariableAlertView'", VariableView.class);
    target.mVariableColorModeView = Utils.findRequiredViewAsType(source, R.id.variable_hue_colormode, "field 'mVariableColorModeView'", VariableView.class);
    target.mVariableReachableView = Utils.findRequiredViewAsType(source, R.id.variable_hue_reachable, "field 'mVariableReachableView'", VariableView.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local before the field is cleared, so the activity's fields can
    // still be nulled through it.
    HueStateActivity target = this.target;
    // A repeated unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the views, so the binding is marked finished even if a later
    // step fails.
    this.target = null;

    // Nulling drops the activity's view references; any field added to the constructor must also
    // be nulled here, or that view stays referenced after unbinding.
    target.mToolbar = null;
    target.mSelectBridgeSpinner = null;
    target.mSelectLightSpinner = null;
    target.mEditBridgeButton = null;
    target.mContentView = null;
    target.mEmptyView = null;
    target.mLoadingView = null;
    target.mErrorView = null;
    target.mErrorText = null;
    target.mErrorButton = null;
    target.mRefreshLightsButton = null;
    target.mVariableTypeView = null;
    target.mVariableNameView = null;
    target.mVariableModelIdView = null;
    target.mVariableManufacturernameView = null;
    target.mVariableUniqueIdView = null;
    target.mVariableSwVersionView = null;
    target.mVariablePositionView = null;
    target.mVariableOnView = null;
    target.mVariableOnInvertedView = null;
    target.mVariableBriView = null;
    target.mVariableHueView = null;
    target.mVariableSatView = null;
    target.mVariableEffectView = null;
    target.mVariableXyView = null;
    target.mVariableCtView = null;
    target.mVariableAlertView = null;
    target.mVariableColorModeView = null;
    target.mVariableReachableView = null;
  }
}
