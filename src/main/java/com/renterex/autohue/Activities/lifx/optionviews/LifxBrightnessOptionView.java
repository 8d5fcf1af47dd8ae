/*
 * Presents a brightness option as a seek bar and converts between its integer progress and a
 * 0-to-1 fraction stored under the "brightness" key. getContentView inflates the layout and keeps
 * the seek bar, so restoreState and getKeyValue depend on it having run first. Every progress
 * change calls notifyDataChanged, including one caused by restoreState.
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

import java.util.Map;

public class LifxBrightnessOptionView extends BaseOptionView implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;

    public LifxBrightnessOptionView(Context context) {
        super(context);
    }

    public LifxBrightnessOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LifxBrightnessOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void restoreState(Map<String, Object> value) {
        if (value.containsKey("brightness")) {
            try {
                // The stored value must be a Double. Any other type throws here and is only
                // logged, leaving the bar and the enabled state unchanged. When scaling with a max
                // of 100, 0.429 becomes progress 42, because the int cast truncates.
                Double brightness = (Double) value.get("brightness");

                //brightness value from 0 to 1
                seekBar.setProgress((int) (brightness * seekBar.getMax()));

                // The view is enabled only after a value has been restored successfully.
                setEnabled(true);
            } catch (Throwable e) {
                Timber.e("Failed to cast: " + String.valueOf(value.get("brightness").getClass()) + " to Integer", e);
            }
        }
    }

    @Override
    public View getContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.option_view_brightness, this, false);

        seekBar = view.findViewById(R.id.option_view_brightness_seekbar);
        seekBar.setOnSeekBarChangeListener(this);

        return view;
    }

    @Override
    public Pair<String, Object> getKeyValue() {
        // Float division keeps the fraction; integer division would give 0 for every progress
        // below max. For example, progress 42 of 100 gives 0.42.
        float val = (float) seekBar.getProgress() / (float) seekBar.getMax();
        return new Pair<>("brightness", val);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        notifyDataChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
