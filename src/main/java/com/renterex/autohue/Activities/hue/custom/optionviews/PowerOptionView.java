/*
 * Offers an on/off choice for the light and reports it as a Boolean under the "on" key. Two
 * checkboxes are involved: the base header box decides whether the option is included at all,
 * while powerCheckBox inside the content holds the value itself. Toggling powerCheckBox notifies
 * the base listener, and restoreState sets both boxes from a saved entry.
 */
package com.renterex.autohue.Activities.hue.custom.optionviews;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renterex.autohue.R;

import java.util.Map;

public class PowerOptionView extends BaseOptionView {

    private CheckBox powerCheckBox;

    public PowerOptionView(Context context) {
        super(context);
    }
    public PowerOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PowerOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void restoreState(Map<String, Object> restoredState) {
        if (restoredState.containsKey("on")) {
            try {
                // A missing or non-Boolean value throws on casting or unboxing and is caught, so
                // neither box changes.
                boolean selected = (Boolean) restoredState.get("on");
                powerCheckBox.setChecked(selected);
                // The value is set before the header box is ticked, so the notification from
                // ticking already sees the restored value.
                setEnabled(true);
            } catch (Throwable e) {
                timber.log.Timber.e("Failed to cast: " + restoredState.get("on").getClass() + " to Boolean", e);
            }
        }
    }

    @Override
    public View getContentView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.option_view_power, this, false);

        powerCheckBox = (CheckBox) contentView.findViewById(R.id.option_view_power_checkbox);
        powerCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notifyDataChanged();
            }
        });

        return contentView;
    }

    @Override
    public Pair<String, Object> getKeyValue() {
        // Reports the inner box whether or not the header box is ticked.
        return new Pair<String, Object>("on", powerCheckBox.isChecked());
    }

}
