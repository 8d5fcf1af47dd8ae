/*
 * Edits a brightness value with a seek bar and reports it under the "bri" key, offset by one from
 * the bar's progress. getContentView wires the bar during base construction. Every progress
 * change, whether from the user or from restoreState, notifies the base listener.
 */
package com.renterex.autohue.Activities.hue.custom.optionviews;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.renterex.autohue.R;

import java.util.Map;

public class BrightnessOptionView extends BaseOptionView implements SeekBar.OnSeekBarChangeListener {

    private SeekBar brightnessSeekBar;

    public BrightnessOptionView(Context context) {
        super(context);
    }
    public BrightnessOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public BrightnessOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void restoreState(Map<String, Object> restoredState) {
        if (restoredState.containsKey("bri")) {
            try {
                // Restored numbers must arrive as Double. Any other type throws, and the error is
                // caught and logged, leaving the option unchanged.
                int savedValue = ((Double) restoredState.get("bri")).intValue();
                // Progress is the stored value minus one; for example, a saved bri of 200 becomes
                // progress 199, and getKeyValue adds the one back.
                brightnessSeekBar.setProgress(savedValue - 1);
                setEnabled(true);
            } catch (Throwable e) {
                timber.log.Timber.e("Failed to cast: " + restoredState.get("bri").getClass() + " to Integer", e);
            }

        }
    }

    @Override
    public View getContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.option_view_brightness, this, false);

        brightnessSeekBar = (SeekBar) view.findViewById(R.id.option_view_brightness_seekbar);
        brightnessSeekBar.setOnSeekBarChangeListener(this);

        return view;
    }

    @Override
    public Pair<String, Object> getKeyValue() {
        // Progress 0 reports bri 1, so the reported value is never below 1.
        return new Pair<String, Object>("bri", brightnessSeekBar.getProgress() + 1);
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
