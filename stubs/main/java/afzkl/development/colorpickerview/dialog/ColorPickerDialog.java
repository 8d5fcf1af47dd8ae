/*
 * Builds its own hue, saturation and brightness sliders with a preview. setAlphaSliderVisible
 * ignores its argument, so getColor() always gives an opaque colour, whereas the library's dialog
 * can show an alpha slider and return the chosen alpha.
 */
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Stand-in for the colour picker library's dialog (not served by the registry): a small working
 * picker. Hue, saturation and value sliders set the colour, a preview shows it, and getColor()
 * returns it. Callers add the title and buttons. Colours are always opaque.
 */
public class ColorPickerDialog extends AlertDialog {

    private final SeekBar hueBar;
    private final SeekBar saturationBar;
    private final SeekBar valueBar;
    private final View preview;
    private int color;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * padding));
        hueBar = addSlider(layout, "Hue", 360, Math.round(hsv[0]));
        saturationBar = addSlider(layout, "Saturation", 100, Math.round(hsv[1] * 100));
        valueBar = addSlider(layout, "Brightness", 100, Math.round(hsv[2] * 100));
        setView(layout);
        updateColor();
    }

    /**
     * Colours are always opaque here, so there is no alpha slider to show.
     */
    public void setAlphaSliderVisible(boolean visible) {
    }

    public int getColor() {
        return color;
    }

    private SeekBar addSlider(LinearLayout layout, String label, int max, int progress) {
        TextView text = new TextView(getContext());
        text.setText(label);
        layout.addView(text);
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(bar);
        return bar;
    }

    private void updateColor() {
        color = Color.HSVToColor(new float[]{hueBar.getProgress(), saturationBar.getProgress() / 100f,
                valueBar.getProgress() / 100f});
        preview.setBackgroundColor(color);
    }
}
