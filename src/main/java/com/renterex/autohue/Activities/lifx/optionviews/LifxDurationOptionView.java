/*
 * Edits a duration in whole seconds with a seek bar, stores it as an integer under "duration", and
 * mirrors the current value in a text label. getContentView inflates the layout and keeps both the
 * bar and the label, so it must run before restoreState, getKeyValue or any progress change. Each
 * change, including one from restoreState, updates the label and calls notifyDataChanged.
 */
package com.renterex.autohue.Activities.lifx.optionviews;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import timber.log.Timber;
import com.renterex.autohue.Activities.hue.custom.optionviews.BaseOptionView;
import com.renterex.autohue.R;

import java.util.Map;

public class LifxDurationOptionView extends BaseOptionView implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private TextView durationLabel;

    public LifxDurationOptionView(Context context) {
        super(context);
    }

    public LifxDurationOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LifxDurationOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void restoreState(Map<String, Object> value) {
        if (value.containsKey("duration")) {
            try {
                // The stored value must be a Double, and intValue truncates it, so 2.9 restores as
                // 2 seconds. Other types throw and are only logged.
                int duration = ((Double) value.get("duration")).intValue();
                // SeekBar clamps this value to its range, and the listener below refreshes the
                // label when the progress actually changes.
                seekBar.setProgress(duration);

                setEnabled(true);
            } catch (Throwable e) {
                Timber.e("Failed to cast: " + String.valueOf(value.get("duration").getClass()) + " to Integer", e);
            }
        }
    }

    @Override
    public View getContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.option_view_transitiontime, this, false);

        seekBar = view.findViewById(R.id.option_view_transitiontime_seekbar);
        durationLabel = view.findViewById(R.id.option_view_transitiontime_textview);
        seekBar.setOnSeekBarChangeListener(this);

        return view;
    }

    @Override
    public Pair<String, Object> getKeyValue() {
        int val = seekBar.getProgress();
        return new Pair<>("duration", val);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For progress 5 the label reads "Time: 5s".
        durationLabel.setText("Time: " + progress + "s");
        notifyDataChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
