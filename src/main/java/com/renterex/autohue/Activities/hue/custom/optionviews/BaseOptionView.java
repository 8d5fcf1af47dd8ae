/*
 * Provides the shared frame for each light-setting option: a header row with a title, an include
 * checkbox and an optional help button, sitting above a content view that each subclass supplies.
 * Construction runs initView, which inflates the header and asks the subclass for its content
 * through getContentView. It then hides that content and reads the title and help key from the
 * OptionContainerView attributes. The header checkbox doubles as the enabled state: setEnabled and
 * isEnabled write and read it, and each change toggles the content's visibility and notifies the
 * registered listener. Subclasses call notifyDataChanged when their own value changes and report
 * that value through getKeyValue.
 */
package com.renterex.autohue.Activities.hue.custom.optionviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renterex.autohue.R;
import com.renterex.autohue.helpers.DialogUtils;

import java.util.Map;

public abstract class BaseOptionView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    private TextView titleView;
    private CheckBox checkBox;

    private View contentView;

    /**
     * Holds a single listener. A later setDataChangedListener call replaces the earlier one, and
     * null stops notifications.
     */
    private OnDataChangedListener dataChangedListener;

    private String helpKey;

    public BaseOptionView(Context context) {
        super(context);

        initView(context, null, 0);
    }

    public BaseOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BaseOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs, defStyleAttr);
    }

    void showHelp() {
        DialogUtils.showInfoDialog(getContext(), helpKey, "Help");
    }

    /**
     * Runs from inside the base constructor, before any subclass field initializer or constructor
     * body. Overrides must call super first. Fields assigned in getContentView must have no
     * initializer, or the initializer would overwrite them once super returns.
     */
    protected void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(VERTICAL);

        View headerRow = LayoutInflater.from(context).inflate(R.layout.option_container_view_header, this, false);
        addView(headerRow, 0);

        // In the layout editor only the header is added; content, listeners and attributes are
        // skipped.
        if (!isInEditMode()) {
            contentView = getContentView();
            contentView.setVisibility(GONE);
            // Index 1 places the content directly under the header at index 0. It stays GONE until
            // the header box is checked.
            addView(contentView, 1);

            titleView = (TextView) headerRow.findViewById(R.id.option_view_title);
            checkBox = (CheckBox) headerRow.findViewById(R.id.option_view_checkbox);
            checkBox.setOnCheckedChangeListener(this);

            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OptionContainerView, 0, 0);
            try {
                String titleString = a.getString(R.styleable.OptionContainerView_optionTitle);
                titleView.setText(titleString);

                helpKey = a.getString(R.styleable.OptionContainerView_optionHelp);

            } finally {
                a.recycle();
            }

            // Without a help key, the help button keeps its layout visibility and gets no click
            // handler.
            if (!TextUtils.isEmpty(helpKey)) {
                View helpButton = findViewById(R.id.help_dialog_button);
                helpButton.setVisibility(VISIBLE);
                helpButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHelp();
                    }
                });
            }
        }
    }

    public abstract void restoreState(Map<String, Object> restoredState);

    protected void notifyDataChanged() {
        if (dataChangedListener != null) {
            dataChangedListener.onDataChanged();
        }
    }

    public abstract View getContentView();
    public abstract Pair<String, Object> getKeyValue();

    /**
     * Enabled here means the option is included: it reflects the header checkbox state, not the
     * View's own enabled flag.
     */
    @Override
    public boolean isEnabled() {
        return checkBox.isChecked();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (contentView != null) {
            // On API 19 and up, the parent animates the content appearing or disappearing; older
            // versions just switch visibility.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getParent() instanceof ViewGroup) {
                TransitionManager.beginDelayedTransition((ViewGroup) getParent());
            }
            contentView.setVisibility(isChecked ? VISIBLE : GONE);
        }
        // This also fires when setEnabled changes the box, so subclass restoreState calls notify
        // the listener too.
        notifyDataChanged();
    }

    public void setDataChangedListener(OnDataChangedListener dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        checkBox.setChecked(enabled);
    }

    public interface OnDataChangedListener {
        public void onDataChanged();
    }

}
