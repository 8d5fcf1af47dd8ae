/*
 * Shows a checkbox for the "power_on" option and exchanges its state as a Boolean. getContentView
 * inflates the layout and keeps the checkbox, which restoreState and getKeyValue both use
 * afterwards. Each check change calls notifyDataChanged, including one made by restoreState.
 */
package com.renterex.autohue.Activities.lifx.optionviews;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import timber.log.Timber;
import com.renterex.autohue.Activities.hue.custom.optionviews.BaseOptionView;
import com.renterex.autohue.R;

import java.util.Map;

public class LifxPowerOnOptionView extends BaseOptionView {

    private CheckBox powerOnCheckBox;

    public LifxPowerOnOptionView(Context context) {
        super(context);
    }

    public LifxPowerOnOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LifxPowerOnOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void restoreState(Map<String, Object> value) {
        if (value.containsKey("power_on")) {
            try {
                // The value must be a Boolean. Unboxing any other type throws, which is logged and
                // leaves the checkbox and the enabled state as they were.
                boolean powerOn = (boolean) value.get("power_on");
                powerOnCheckBox.setChecked(powerOn);
                setEnabled(true);
            } catch (Throwable e) {
                Timber.e("Failed to cast: " + String.valueOf(value.get("power_on").getClass()) + " to Boolean", e);
            }
        }


    }

    @Override
    public View getContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.option_view_power, this, false);

        powerOnCheckBox = view.findViewById(R.id.option_view_power_checkbox);
        powerOnCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                notifyDataChanged();
            }
        });

        return view;
    }

    @Override
    public Pair<String, Object> getKeyValue() {
        // Emits the checked state directly, in the same type that restoreState reads back.
        return new Pair<>("power_on", powerOnCheckBox.isChecked());
    }
}
