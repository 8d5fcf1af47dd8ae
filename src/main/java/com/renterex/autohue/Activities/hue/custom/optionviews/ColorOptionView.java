/*
 * Lets the user pick a light colour and reports it as xy coordinates under the "xy" key. The
 * colour is kept as an Android colour int in the color field. Tapping the swatch opens a picker
 * dialog seeded with that colour, and confirming it stores the new colour, repaints the swatch and
 * notifies the base listener. restoreState converts saved xy coordinates back into a colour
 * through ColorUtils, and getKeyValue converts the current colour forward again on each call.
 */
package com.renterex.autohue.Activities.hue.custom.optionviews;

import afzkl.development.colorpickerview.view.ColorPickerView;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.renterex.autohue.R;
import com.renterex.autohue.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ColorOptionView extends BaseOptionView implements ColorPickerView.OnColorChangedListener {

    private View colorSwatch;
    /**
     * The WHITE initializer runs only after the base constructor returns. Each constructor then
     * replaces it with the default_hue_color resource, so that resource is the real starting
     * colour.
     */
    private int color = Color.WHITE;

    public ColorOptionView(Context context) {
        super(context);
        color = android.support.v4.content.ContextCompat.getColor(context, R.color.default_hue_color);
    }
    public ColorOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = android.support.v4.content.ContextCompat.getColor(context, R.color.default_hue_color);
    }
    public ColorOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        color = android.support.v4.content.ContextCompat.getColor(context, R.color.default_hue_color);
    }

    /**
     * Each tap builds a fresh dialog that starts from the current colour, with the alpha slider
     * hidden.
     */
    private void showColorPicker() {
        final afzkl.development.colorpickerview.dialog.ColorPickerDialog colorDialog = new afzkl.development.colorpickerview.dialog.ColorPickerDialog(getContext(), color);
        colorDialog.setAlphaSliderVisible(false);
        colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        color = colorDialog.getColor();
                        colorSwatch.setBackgroundColor(color);

                        notifyDataChanged();
                    }
                });
        // Cancel does nothing, so color and the swatch keep their previous values.
        colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        colorDialog.show();
    }

    @Override
    public void onColorChanged(int newColor) {
        // Logs the colour and its xy form; it changes no state.
        timber.log.Timber.d("Color: " + newColor);
        float[] xy = ColorUtils.colorToXy(newColor, null);
        timber.log.Timber.d("X: " + xy[0] + " Y:" + xy[1]);
    }

    @Override
    public void restoreState(Map<String, Object> restoredState) {
        if (restoredState.containsKey("xy")) {
            try {
                // Expects a list of two Doubles, x then y. A different type or a shorter list
                // throws and is caught, leaving the colour and checkbox unchanged.
                List<Double> list = (ArrayList<Double>) restoredState.get("xy");
                float[] xy = new float[]{list.get(0).floatValue(), list.get(1).floatValue()};
                color = ColorUtils.xyToColor(xy, "");
                // The swatch is repainted here because assigning color alone does not update it.
                colorSwatch.setBackgroundColor(color);
                setEnabled(true);
            } catch (Throwable e) {
                timber.log.Timber.e("Failed to cast: " + restoredState.get("xy").getClass() + " to float[]", e);
            }

        }
    }

    @Override
    public View getContentView() {
        View colorView = LayoutInflater.from(getContext()).inflate(R.layout.option_view_color, this, false);

        colorSwatch = colorView.findViewById(R.id.option_view_color_selector);
        colorSwatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker();
            }
        });

        return colorView;
    }

    @Override
    public Pair<String, Object> getKeyValue() {
        // Recomputed from the current colour on every call, so the reported pair follows the last
        // confirmed or restored colour.
        return new Pair<String, Object>("xy", ColorUtils.colorToXy(color, null));
    }

}
