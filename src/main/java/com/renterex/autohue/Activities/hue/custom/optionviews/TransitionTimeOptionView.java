/*
 * Edits a transition time with a seek bar and reports the raw progress under the "transitiontime"
 * key. Progress counts tenths of a second, as the label shows. Each progress change rewrites the
 * label in seconds and notifies the base listener, and restoreState moves the bar to a saved value
 * and ticks the header box.
 */
package com.renterex.autohue.Activities.hue.custom.optionviews;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renterex.autohue.R;

import java.util.Map;

public class TransitionTimeOptionView extends BaseOptionView implements SeekBar.OnSeekBarChangeListener {

    private TextView timeLabel;
    private SeekBar seekBar;

    public TransitionTimeOptionView(Context context) {
        super(context);
    }
    public TransitionTimeOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public TransitionTimeOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void restoreState(Map<String, Object> restoredState) {
        if (restoredState.containsKey("transitiontime")) {
            try {
                // Saved numbers must be Double. Anything else throws and is caught and logged,
                // leaving the bar and checkbox as they were.
                int savedValue = ((Double) restoredState.get("transitiontime")).intValue();
                // The label updates only through onProgressChanged, which fires when the progress
                // actually changes. SeekBar limits the value to its range.
                seekBar.setProgress(savedValue);
                setEnabled(true);
            } catch (Throwable e) {
                timber.log.Timber.e("Failed to cast: " + restoredState.get("transitiontime").getClass() + " to Integer", e);
            }

        }
    }

    @Override
    public View getContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.option_view_transitiontime, this, false);

        seekBar = (SeekBar) view.findViewById(R.id.option_view_transitiontime_seekbar);
        timeLabel = (TextView) view.findViewById(R.id.option_view_transitiontime_textview);

        seekBar.setOnSeekBarChangeListener(this);

        return view;
    }

    @Override
    public Pair<String, Object> getKeyValue() {
        // The raw step count is reported, not seconds; for example, progress 15 reports 15.
        return new Pair<String, Object>("transitiontime", seekBar.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Float division gives one decimal place per step; for example, progress 15 shows "Time:
        // 1.5s" and 0 shows "Time: 0.0s".
        timeLabel.setText("Time: " + (float) progress / 10 + "s");

        notifyDataChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
