/*
 * Presents a spinner of effect choices and stores the chosen one as the "effect" entry.
 * effect_options_array_keys translates between spinner positions and saved strings. The spinner is
 * created in getContentView during base construction, and initView fills effectKeys only after
 * that returns. Restoring selects the saved key and ticks the header box, and each spinner
 * selection change notifies the base listener.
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

public class EffectOptionView extends BaseOptionView implements AdapterView.OnItemSelectedListener {

    /**
     * Saved strings, in the same order as the spinner entries. This stays null until
     * super.initView has finished.
     */
    private String[] effectKeys;
    private Spinner spinner;

    public EffectOptionView(Context context) {
        super(context);
    }
    public EffectOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public EffectOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);

        effectKeys = getResources().getStringArray(R.array.effect_options_array_keys);
    }

    @Override
    public void restoreState(Map<String, Object> restoredState) {
        if (restoredState.containsKey("effect")) {
            try {
                Object selected = restoredState.get("effect");
                // indexOf compares with equals, so only an exact key string matches. Anything else
                // gives -1, and the option keeps its current state.
                int listPosition = Arrays.asList(effectKeys).indexOf(selected);
                if (listPosition != -1) {
                    // Ticking the header first reveals the spinner and notifies. A changed
                    // selection then notifies again through onItemSelected.
                    setEnabled(true);
                    spinner.setSelection(listPosition);
                }
            } catch (Throwable e){
                timber.log.Timber.e(e, "Failed to restore state for key: effect");
            }
        }
    }

    @Override
    public View getContentView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.option_view_effect, this, false);

        spinner = (Spinner) contentView.findViewById(R.id.option_view_effect_spinner);
        spinner.setOnItemSelectedListener(this);

        return contentView;
    }

    @Override
    public Pair<String, Object> getKeyValue() {
        // Uses the spinner position as an index into effectKeys; for example, position 1 reports
        // effectKeys[1]. The two lists must stay aligned.
        return new Pair<String, Object>("effect", effectKeys[spinner.getSelectedItemPosition()]);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        notifyDataChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
