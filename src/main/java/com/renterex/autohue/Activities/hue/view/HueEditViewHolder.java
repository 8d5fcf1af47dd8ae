/*
 * Looks up every view of the edit screen once from a root view and keeps them in public fields
 * that the activity reads directly. The eight option views are also gathered into optionViews.
 * That lets the activity wire listeners, collect JSON values and restore state by looping, without
 * naming each view.
 */
package com.renterex.autohue.Activities.hue.view;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renterex.autohue.Activities.hue.custom.LightSelectorLayout;
import com.renterex.autohue.Activities.hue.custom.optionviews.AlertOptionView;
import com.renterex.autohue.Activities.hue.custom.optionviews.BaseOptionView;
import com.renterex.autohue.Activities.hue.custom.optionviews.BrightnessOptionView;
import com.renterex.autohue.Activities.hue.custom.optionviews.ColorOptionView;
import com.renterex.autohue.Activities.hue.custom.optionviews.EffectOptionView;
import com.renterex.autohue.Activities.hue.custom.optionviews.PowerOptionView;
import com.renterex.autohue.Activities.hue.custom.optionviews.SceneOptionView;
import com.renterex.autohue.Activities.hue.custom.optionviews.TemperatureOptionView;
import com.renterex.autohue.Activities.hue.custom.optionviews.TransitionTimeOptionView;
import com.renterex.autohue.R;

import java.util.ArrayList;
import java.util.List;

public class HueEditViewHolder {
    public Spinner bridgeSpinner;
    public ImageView editBridgesImage;

    public Toolbar toolbar;

    public LightSelectorLayout lightSelector;
    public ViewGroup contentView;
    public ViewGroup noBridgeView;
    public FloatingActionButton testButton;
    public EditText finalJsonEdit;

    public BrightnessOptionView brightnessView;
    public PowerOptionView powerView;
    public AlertOptionView alertView;
    public EffectOptionView effectView;
    public ColorOptionView colorView;
    public TemperatureOptionView temperatureView;
    public TransitionTimeOptionView transitionTimeView;
    public SceneOptionView sceneView;

    /**
     * Filled in the constructor in a fixed order, and collectOptionState walks it in that order,
     * so when two views share a key the later view's value wins.
     */
    public List<BaseOptionView> optionViews = new ArrayList<>();

    /**
     * The root passed to the constructor; snackbars are attached to it.
     */
    public View rootView;

    /**
     * loadingView, errorView, contentView and noBridgeView are the panels the activity switches
     * between while a bridge loads, fails or has no data.
     */
    public View loadingView;
    public View errorView;

    public TextView errorText;
    public Button errorRetryButton;

    public ImageView finalJsonHelpImage;

    public NestedScrollView scrollView;

    /**
     * Every lookup searches under the given root, so it must be the inflated layout that contains
     * all these ids. An id that is absent leaves its field null, and a cast fails if an id names a
     * view of another type.
     */
    public HueEditViewHolder(View view) {
        this.rootView = view;


        this.bridgeSpinner = (Spinner) view.findViewById(R.id.select_bridge_spinner);
        this.editBridgesImage = (ImageView) view.findViewById(R.id.edit_bridges_imageview);
        this.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        this.lightSelector = (LightSelectorLayout) view.findViewById(R.id.light_selector_layout);
        this.contentView = (ViewGroup) view.findViewById(R.id.content_view);
        this.noBridgeView = (ViewGroup) view.findViewById(R.id.no_bridge_selected_view);

        // A floating action button, so the activity can show and hide it as the content scrolls
        // and while a bridge loads.
        this.testButton = (FloatingActionButton) view.findViewById(R.id.test_button);
        this.finalJsonEdit = (EditText) view.findViewById(R.id.final_json_edittext);

        this.brightnessView = (BrightnessOptionView) view.findViewById(R.id.brightness_option_view);
        this.powerView = (PowerOptionView) view.findViewById(R.id.power_option_view);
        this.alertView = (AlertOptionView) view.findViewById(R.id.alert_option_view);
        this.effectView = (EffectOptionView) view.findViewById(R.id.effect_option_view);
        this.colorView = (ColorOptionView) view.findViewById(R.id.color_option_view);
        this.temperatureView = (TemperatureOptionView) view.findViewById(R.id.temperature_option_view);
        this.transitionTimeView = (TransitionTimeOptionView) view.findViewById(R.id.transitiontime_option_view);
        // The scene option is the one the light selector's mode listener hides and disables
        // outside group mode.
        this.sceneView = (SceneOptionView) view.findViewById(R.id.scene_option_view);

        this.loadingView = view.findViewById(R.id.loading_bridge_data_view);
        this.errorView = view.findViewById(R.id.error_view);
        this.errorText = (TextView) view.findViewById(R.id.error_view_text);
        this.errorRetryButton = (Button) view.findViewById(R.id.error_view_retry_button);

        this.finalJsonHelpImage = (ImageView) view.findViewById(R.id.final_json_help_image);

        this.scrollView = (NestedScrollView) view.findViewById(R.id.nested_scrollview);

        // The order of these additions sets the order in which restore, listener binding and JSON
        // collection visit the option views.
        optionViews.add(brightnessView);
        optionViews.add(powerView);
        optionViews.add(alertView);
        optionViews.add(effectView);
        optionViews.add(colorView);
        optionViews.add(temperatureView);
        optionViews.add(transitionTimeView);
        optionViews.add(sceneView);
    }
}
