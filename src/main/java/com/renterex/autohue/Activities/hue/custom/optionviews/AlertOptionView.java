/*
 * Lets the user choose an alert setting from a spinner and reports it as the "alert" entry. The
 * base class calls getContentView during construction, which wires the spinner. initView then
 * loads the key array that maps spinner positions to the stored strings. restoreState selects a
 * saved key, getKeyValue reads the current one back, and each selection change notifies the base
 * listener.
 */
package com.renterex.autohue.Activities.hue.custom.optionviews;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.renterex.autohue.R;

import java.util.Arrays;
import java.util.Map;

public class AlertOptionView extends BaseOptionView implements AdapterView.OnItemSelectedListener {

    /**
     * Stored strings in spinner order. This is only filled after super.initView returns, so
     * getContentView must not read it.
     */
    private String[] optionKeys;
    private Spinner spinner;

    public AlertOptionView(Context context) {
        super(context);
    }
    public AlertOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AlertOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);

        optionKeys = getResources().getStringArray(R.array.alert_options_array_keys);
    }

    @Override
    public void restoreState(Map<String, Object> restoredState) {
        if (restoredState.containsKey("alert")) {
            try {
                Object selected = restoredState.get("alert");
                // indexOf compares with equals against the key array. A value that is not one of
                // the keys, or is not a String, gives -1 and leaves the option as it was.
                int listPosition = Arrays.asList(optionKeys).indexOf(selected);

                if (listPosition != -1) {
                    // Ticking the header box first shows the spinner and notifies the listener. A
                    // changed selection then fires onItemSelected, which notifies again.
                    setEnabled(true);
                    spinner.setSelection(listPosition);
                }
            } catch (Throwable e){
                timber.log.Timber.e(e, "Failed to restore state for key: alert");
            }
        }
    }

    @Override
    public View getContentView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.option_view_alert, this, false);

        spinner = (Spinner) contentView.findViewById(R.id.option_view_alert_spinner);
        spinner.setOnItemSelectedListener(this);

        return contentView;
    }

    @Override
    public Pair<String, Object> getKeyValue() {
        // The spinner position indexes optionKeys directly, so the spinner's entries must match
        // alert_options_array_keys in count and order; for example, position 2 yields
        // optionKeys[2].
        return new Pair<String, Object>("alert", optionKeys[spinner.getSelectedItemPosition()]);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        notifyDataChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
