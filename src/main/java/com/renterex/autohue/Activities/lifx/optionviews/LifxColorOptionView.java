/*
 * Lets the user pick an RGB color through a dialog and stores it as a "#RRGGBB" string under the
 * "color" key. The color field is shared: the constructors seed it from a color resource, the
 * dialog's OK button and restoreState overwrite it, and getKeyValue reads it. getContentView must
 * run before restoreState or any dialog confirmation, since both paint the selector view that it
 * finds.
 */
package com.renterex.autohue.Activities.lifx.optionviews;

import afzkl.development.colorpickerview.view.ColorPickerView;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import timber.log.Timber;
import com.renterex.autohue.Activities.hue.custom.optionviews.BaseOptionView;
import com.renterex.autohue.R;

import java.util.Map;

public class LifxColorOptionView extends BaseOptionView implements ColorPickerView.OnColorChangedListener {

    private View selector;

    /**
     * Every constructor overwrites this with the resource default, so the white initializer is
     * never the value a new view exposes.
     */
    private int color = Color.WHITE;

    public LifxColorOptionView(Context context) {
        super(context);
        color = ContextCompat.getColor(context, R.color.default_hue_color);
    }

    public LifxColorOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = ContextCompat.getColor(context, R.color.default_hue_color);
    }

    public LifxColorOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        color = ContextCompat.getColor(context, R.color.default_hue_color);
    }


    private void showColorDialog() {
        // The dialog opens on the current color, so a reopened picker shows the last confirmed
        // choice.
        final afzkl.development.colorpickerview.dialog.ColorPickerDialog dialog = new afzkl.development.colorpickerview.dialog.ColorPickerDialog(getContext(), color);
        dialog.setAlphaSliderVisible(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the OK button copies the dialog's color back. The cancel handler is empty,
                // so cancelling keeps the previous value and sends no change notification.
                color = dialog.getColor();
                selector.setBackgroundColor(color);
                notifyDataChanged();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.show();
    }

    @Override
    public void onColorChanged(int color) {
        Timber.d("Color: " + color);
        Timber.d("HexColor: " + String.format("#%06X", (0xFFFFFF & color)));
    }

    @Override
    public void restoreState(Map<String, Object> value) {
        if (value.containsKey("color")) {
            try {
                // Expects a String such as "#33AA00". A value that is not a String, or a format
                // that Color.parseColor rejects, throws and is only logged, leaving the view
                // unchanged.
                String hexColor = (String) value.get("color");

                color = Color.parseColor(hexColor);
                selector.setBackgroundColor(color);

                setEnabled(true);
            } catch (Throwable e) {
                Timber.e("Failed to cast: " + String.valueOf(value.get("color").getClass()) + " to float[]", e);
            }
        }
    }

    @Override
    public View getContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.option_view_color, this, false);

        selector = view.findViewById(R.id.option_view_color_selector);
        selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showColorDialog();
            }
        });
        return view;
    }

    @Override
    public Pair<String, Object> getKeyValue() {
        // Masking keeps only the low 24 bits and drops alpha: 0xFF33AA00 becomes "#33AA00", which
        // restoreState parses back as an opaque color.
        String val = String.format("#%06X", (0xFFFFFF & color));
        return new Pair<>("color", val);
    }
}
