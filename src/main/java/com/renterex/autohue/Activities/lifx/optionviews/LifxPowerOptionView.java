/*
 * Shows a checkbox for the "power" option and exchanges its state as the strings "on" and "off".
 * It inflates the same power layout as the power-on option. getContentView keeps the checkbox that
 * restoreState and getKeyValue then use, and each check change calls notifyDataChanged.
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

public class LifxPowerOptionView extends BaseOptionView {

    private CheckBox powerCheckBox;

    public LifxPowerOptionView(Context context) {
        super(context);
    }

    public LifxPowerOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LifxPowerOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void restoreState(Map<String, Object> value) {
        if (value.containsKey("power")) {
            try {
                // Only the exact string "on" checks the box; "off", "ON" or any other string
                // unchecks it. A value that is not a String throws and is only logged.
                boolean powerOn = ((String) value.get("power")).equals("on");
                powerCheckBox.setChecked(powerOn);
                setEnabled(true);
            } catch (Throwable e) {
                Timber.e("Failed to cast: " + String.valueOf(value.get("power").getClass()) + " to Boolean", e);
            }
        }


    }

    @Override
    public View getContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.option_view_power, this, false);

        powerCheckBox = view.findViewById(R.id.option_view_power_checkbox);
        powerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                notifyDataChanged();
            }
        });

        return view;
    }

    @Override
    public Pair<String, Object> getKeyValue() {
        // Always writes "on" or "off", so a restored value other than these comes back as one of
        // the two.
        return new Pair<>("power", powerCheckBox.isChecked() ? "on" : "off" );
    }
}
