/*
 * Edits a color temperature with a seek bar whose progress is an offset from 2500 K, stores it as
 * a "kelvin:<n>" string under the "color" key, and tints a preview view with the matching color.
 * The kelvin field holds the value that getKeyValue reports, and only onProgressChanged updates
 * it. getContentView must run first, since it keeps the bar and the preview and sets the range.
 */
package com.renterex.autohue.Activities.lifx.optionviews;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import timber.log.Timber;
import com.renterex.autohue.Activities.hue.custom.optionviews.BaseOptionView;
import com.renterex.autohue.R;
import com.renterex.autohue.util.ColorUtils;

import java.util.Map;

public class LifxTemperatureOptionView extends BaseOptionView implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private View preview;

    /**
     * Starts at the 2500 K minimum, which matches progress 0.
     */
    private int kelvin = 2500;

    public LifxTemperatureOptionView(Context context) {
        super(context);
    }

    public LifxTemperatureOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LifxTemperatureOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void restoreState(Map<String, Object> value) {
        if (value.containsKey("color")) {
            try {
                // For example, "kelvin:3500" yields 3500 and progress 1000. A value that is not a
                // String, or not an integer once the prefix is stripped, throws and is only
                // logged.
                String kelvinValue = ((String) value.get("color")).replace("kelvin:", "");
                int kelvin = Integer.parseInt(kelvinValue);

                //min kelvin is 2500K
                seekBar.setProgress(kelvin - 2500);
                // The preview is painted here directly because setProgress fires onProgressChanged
                // only when the progress actually changes.
                preview.setBackgroundColor(ColorUtils.kelvinToColor(kelvin));


                setEnabled(true);
            } catch (Throwable e) {
                Timber.e(e, "Failed to cast: " + String.valueOf(value.get("color").getClass()) + " to int");
            }
        }
    }

    @Override
    public View getContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.option_view_temperature, this, false);

        preview = view.findViewById(R.id.option_view_temperature_selector);
        seekBar = view.findViewById(R.id.option_view_temperature_seekbar);
        seekBar.setOnSeekBarChangeListener(this);

        // Progress 0 to 6500 covers 2500 K to 9000 K.
        seekBar.setMax(6500);

        return view;
    }

    @Override
    public Pair<String, Object> getKeyValue() {
        return new Pair<>("color", "kelvin:" + kelvin);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 4000 gives 6500 K.
        kelvin = 2500 + progress;

        preview.setBackgroundColor(ColorUtils.kelvinToColor(kelvin));
        notifyDataChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
