/*
 * Lets the user pick a colour temperature between 2000 K and 6500 K and reports it under the "ct"
 * key as 1,000,000 divided by the kelvin value. The seek bar runs from 0 to 4500 and is offset by
 * 2000, while the kelvin field holds the current temperature. Each progress change updates kelvin,
 * repaints the swatch from ColorUtils.kelvinToColor and notifies the base listener.
 */
package com.renterex.autohue.Activities.hue.custom.optionviews;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.renterex.autohue.R;
import com.renterex.autohue.util.ColorUtils;

import java.util.Map;

public class TemperatureOptionView extends BaseOptionView implements SeekBar.OnSeekBarChangeListener {

    /**
     * Starting temperature and also the bar's zero point. The initializer runs after the base
     * constructor returns.
     */
    private int kelvin = 2000;
    private View swatch;
    private SeekBar seekBar;

    public TemperatureOptionView(Context context) {
        super(context);
    }
    public TemperatureOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public TemperatureOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void restoreState(Map<String, Object> restoredState) {
        if (restoredState.containsKey("ct")) {
            try {
                // Integer division turns ct back into kelvin; for example, 250 gives 4000. A ct of
                // 0 throws and is caught, leaving the option unchanged.
                kelvin = 1000000 / ((Double) restoredState.get("ct")).intValue();
                // Clamps into the bar's range; for example, a ct of 100 gives 10000 K, which
                // becomes 6500 and progress 4500.
                kelvin = ColorUtils.clamp(kelvin, 2000, 6500);
                seekBar.setProgress(kelvin - 2000);
                swatch.setBackgroundColor(ColorUtils.kelvinToColor(kelvin));

                setEnabled(true);
            } catch (Throwable e) {
                timber.log.Timber.e(e, "Failed to cast: " + restoredState.get("ct").getClass() + " to int");
            }
        }
    }

    @Override
    public View getContentView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.option_view_temperature, this, false);

        swatch = contentView.findViewById(R.id.option_view_temperature_selector);
        seekBar = (SeekBar) contentView.findViewById(R.id.option_view_temperature_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // A range of 4500 steps of one kelvin each, added to 2000 in onProgressChanged.
        seekBar.setMax(6500 - 2000);

        return contentView;
    }

    @Override
    public Pair<String, Object> getKeyValue() {
        // Truncates toward zero; for example, 6500 K gives 153 and 2000 K gives 500.
        return new Pair<String, Object>("ct", new Double(1E6 / kelvin).intValue());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        kelvin = progress + 2000;
        swatch.setBackgroundColor(ColorUtils.kelvinToColor(kelvin));
        notifyDataChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
