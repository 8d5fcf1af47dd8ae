/*
 * Connects each annotated view field of LifxEditActivity to the view with the matching id under
 * the given root, and clears those fields again on unbind. Every binding is required: an id
 * missing from the layout, or a view of the wrong type, makes the constructor throw with a message
 * naming the field. unbind may be called only once per instance.
 */
package com.renterex.autohue.Activities.lifx.view;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renterex.autohue.Activities.lifx.optionviews.LifxBrightnessOptionView;
import com.renterex.autohue.Activities.lifx.optionviews.LifxColorOptionView;
import com.renterex.autohue.Activities.lifx.optionviews.LifxDurationOptionView;
import com.renterex.autohue.Activities.lifx.optionviews.LifxPowerOnOptionView;
import com.renterex.autohue.Activities.lifx.optionviews.LifxPowerOptionView;
import com.renterex.autohue.Activities.lifx.optionviews.LifxTemperatureOptionView;
import com.renterex.autohue.R;

public class LifxEditActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Null marks the bindings as cleared.
   */
  private LifxEditActivity target;

  /**
   * ButterKnife.bind(this) in the activity's onCreate leads here. Because all lookups happen at
   * once, a layout lacking one of these ids fails during onCreate, not later when the view is
   * first used.
   */
  public LifxEditActivity_ViewBinding(LifxEditActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", ViewGroup.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.no_bridge_selected_view, "field 'mEmptyView'", ViewGroup.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_bridge_data_view, "field 'mLoadingView'", ViewGroup.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ViewGroup.class);
    target.mErrorText = Utils.findRequiredViewAsType(source, R.id.error_view_text, "field 'mErrorText'", TextView.class);
    target.mErrorButton = Utils.findRequiredViewAsType(source, R.id.error_view_retry_button, "field 'mErrorButton'", Button.class);
    target.mRefreshButton = Utils.findRequiredViewAsType(source, R.id.refresh_button, "field 'mRefreshButton'", Button.class);
    target.mCloudTokenEditText = Utils.findRequiredViewAsType(source, R.id.lifx_cloud_token_edittext, "field 'mCloudTokenEditText'", EditText.class);
    target.mCloudTokenHelpImage = Utils.findRequiredViewAsType(source, R.id.lifx_token_help_imageview, "field 'mCloudTokenHelpImage'", ImageView.class);
    // The selector layout and option views are cast to their concrete classes, so the activity can
    // call methods specific to each of them.
    target.mLightSelectorLayout = Utils.findRequiredViewAsType(source, R.id.light_selector_layout, "field 'mLightSelectorLayout'", LifxLightSelectorLayout.class);
    target.mActionsSpinner = Utils.findRequiredViewAsType(source, R.id.lifx_actions_spinner, "field 'mActionsSpinner'", AppCompatSpinner.class);
    target.mTestButton = Utils.findRequiredViewAsType(source, R.id.test_button, "field 'mTestButton'", FloatingActionButton.class);
    target.mFinalJsonEditText = Utils.findRequiredViewAsType(source, R.id.final_json_edittext, "field 'mFinalJsonEditText'", EditText.class);
    target.mFinalJsonHelpImage = Utils.findRequiredViewAsType(source, R.id.final_json_help_image, "field 'mFinalJsonHelpImage'", ImageView.class);
    target.mBrightnessOptionView = Utils.findRequiredViewAsType(source, R.id.brightness_option_view, "field 'mBrightnessOptionView'", LifxBrightnessOptionView.class);
    target.mColorOptionView = Utils.findRequiredViewAsType(source, R.id.color_option_view, "field 'mColorOptionView'", LifxColorOptionView.class);
    target.mDurationOptionView = Utils.findRequiredViewAsType(source, R.id.duration_option_view, "field 'mDurationOptionView'", LifxDurationOptionView.class);
    target.mPowerOptionView = Utils.findRequiredViewAsType(source, R.id.power_option_view, "field 'mPowerOptionView'", LifxPowerOptionView.class);
    target.mTemperatureOptionView = Utils.findRequiredViewAsType(source, R.id.temperature_option_view, "field 'mTemperatureOptionView'", LifxTemperatureOptionView.class);
    target.mPowerOnOptionView = Utils.findRequiredViewAsType(source, R.id.power_on_option_view, "field 'mPowerOnOptionView'", LifxPowerOnOptionView.class);
  }

  /**
   * Nulls every field so the activity no longer holds references to the views.
   */
  @Override
  public void unbind() {
    LifxEditActivity target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mContentView = null;
    target.mEmptyView = null;
    target.mLoadingView = null;
    target.mErrorView = null;
    target.mErrorText = null;
    target.mErrorButton = null;
    target.mRefreshButton = null;
    target.mCloudTokenEditText = null;
    target.mCloudTokenHelpImage = null;
    target.mLightSelectorLayout = null;
    target.mActionsSpinner = null;
    target.mTestButton = null;
    target.mFinalJsonEditText = null;
    target.mFinalJsonHelpImage = null;
    target.mBrightnessOptionView = null;
    target.mColorOptionView = null;
    target.mDurationOptionView = null;
    target.mPowerOptionView = null;
    target.mTemperatureOptionView = null;
    target.mPowerOnOptionView = null;
  }
}
