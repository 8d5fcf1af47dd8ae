/*
 * Feeds a list of bridges to an Android spinner and shows each bridge as its IP address in a
 * TextView that is built fresh on every call. The closed spinner shows text at bottom gravity over
 * a bottom border background. Drop-down rows instead get a minimum height and horizontal padding
 * from dimension resources and are centred vertically. The observer methods keep nothing, so the
 * spinner is never told about later changes to the list.
 */
package com.renterex.autohue.Activities.hue.custom;

import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.renterex.autohue.R;
import com.renterex.autohue.db.Bridge;

import java.util.List;

public class BridgeSpinnerAdapter implements SpinnerAdapter {
    /**
     * Held as passed in, with no copy; a null list is treated like an empty one by getCount,
     * getItemId and isEmpty.
     */
    private List<Bridge> bridges;

    public BridgeSpinnerAdapter(List<Bridge> bridges) {
        this.bridges = bridges;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        // Static list
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        // Static list
    }

    @Override
    public int getCount() {
        if (bridges == null)
            return 0;
        else
            return bridges.size();
    }

    @Override
    public Object getItem(int position) {
        // Has no null check, so the position must lie within 0 to getCount() - 1 of a non-null
        // list.
        return bridges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // An id is the bridge's hashCode, so hasStableIds stays true only while each bridge keeps
        // its hash. The -1 result comes only from a null or empty list.
        if (bridges == null || bridges.isEmpty())
            return -1;
        else
            return bridges.get(position).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The recycled view passed in is ignored, so every call builds and styles a new TextView.
        TextView selected = new TextView(viewGroup.getContext());
        selected.setText(((Bridge) getItem(position)).getIpAddress());
        selected.setGravity(Gravity.BOTTOM);
        selected.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        selected.setBackgroundResource(R.drawable.bottom_border);

        return selected;
    }

    @Override
    public int getItemViewType(int position) {
        return 0; // It's all one type
    }

    @Override
    public int getViewTypeCount() {
        return 1; // Just one type
    }

    @Override
    public boolean isEmpty() {
        return bridges == null || bridges.isEmpty();
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup viewGroup) {
        TextView selected = new TextView(viewGroup.getContext());
        selected.setText(((Bridge) getItem(position)).getIpAddress());
        selected.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // getDimensionPixelOffset converts the dimension to pixels and truncates it to an int, so
        // a value of 48.7px becomes 48.
        int height = viewGroup.getContext().getResources().getDimensionPixelOffset(R.dimen.bridge_spinner_height);
        int margin = viewGroup.getContext().getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);

        selected.setMinHeight(height);
        // Only left and right padding is set; the minimum height above keeps each drop-down row's
        // height.
        selected.setPadding(margin, 0, margin, 0);
        selected.setGravity(Gravity.CENTER_VERTICAL);

        return selected;
    }
}
