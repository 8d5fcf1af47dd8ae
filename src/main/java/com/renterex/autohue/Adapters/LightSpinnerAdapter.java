/*
 * Feeds a spinner with one row per light, each showing a name and an on or off icon loaded with
 * Picasso. Rows are recycled: a new row is inflated only when no convertView is given, and its
 * ViewHolder is stored as the view's tag so later calls reuse the bound fields. The drop-down list
 * and the closed spinner use the same row layout and the same filling steps.
 */
package com.renterex.autohue.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renterex.autohue.Objects.HueLight;
import com.renterex.autohue.Objects.LifxState;
import com.renterex.autohue.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows either Hue lights or LIFX states, chosen by the constructor used. getCount, getItem and
 * both view methods read these fields, not the list given to the superclass.
 */
public class LightSpinnerAdapter extends ArrayAdapter {

    private Context context;
    private List<HueLight> hueLights;
    private List<LifxState> lifxStates;

    public LightSpinnerAdapter(Context context, List<HueLight> hueLights) {
        super(context, R.layout.light_spinner_row, hueLights);

        // Keeps the application context rather than the one passed in; both the inflater and
        // Picasso are given it.
        this.context = context.getApplicationContext();

        this.hueLights = hueLights;
    }

    public LightSpinnerAdapter(List<LifxState> lifxStates, Context context) {
        super(context, R.layout.light_spinner_row, lifxStates);

        this.context = context.getApplicationContext();

        this.lifxStates = lifxStates;
    }

    /**
     * Replacing the list and notifying makes the spinner ask again for its count and rows. If an
     * adapter built with Hue lights also gets LIFX states, getCount still counts the Hue list,
     * while getItem and both view methods read the LIFX list.
     */
    public void setLifxStates(List<LifxState> lifxStates) {
        this.lifxStates = lifxStates;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count;

        // Example: a Hue list of three lights gives 3. With both lists null, as after
        // setLifxStates(null) on a LIFX adapter, it logs and returns 0, so the spinner shows no
        // rows.
        if (hueLights != null) {
            count = hueLights.size();
        } else if (lifxStates != null) {
            count = lifxStates.size();
        } else {
            Log.e("LightSpinnerAdapter", "Error in count (null)!");
            count = 0;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // LIFX states take precedence when set; otherwise the Hue list is read.
        return lifxStates != null ? lifxStates.get(position) : hueLights.get(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.light_spinner_row, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        String name = null;
        Boolean status = false;

        if (hueLights != null) {
            HueLight light = hueLights.get(position);
            name = light.getName();
            status = light.getState().getOn();
        }

        // Runs after the Hue branch, so when both lists are set the LIFX label and power overwrite
        // the Hue values.
        if (lifxStates != null) {
            name = lifxStates.get(position).getLabel();
            // Only the exact power string "on" counts as lit; any other value, such as "off",
            // picks the light_off icon.
            status = lifxStates.get(position).getPower().equals("on");
        }

        holder.name.setText(name);
        if (status) {
            Picasso.with(context).load(R.drawable.light_on).into(holder.lightStatus);
        } else {
            Picasso.with(context).load(R.drawable.light_off).into(holder.lightStatus);
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.light_spinner_row, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        String name = null;
        Boolean status = false;

        if (hueLights != null) {
            HueLight light = hueLights.get(position);
            name = light.getName();
            status = light.getState().getOn();
        }

        if (lifxStates != null) {
            name = lifxStates.get(position).getLabel();
            status = lifxStates.get(position).getPower().equals("on");
        }

        holder.name.setText(name);
        if (status) {
            Picasso.with(context).load(R.drawable.light_on).into(holder.lightStatus);
        } else {
            Picasso.with(context).load(R.drawable.light_off).into(holder.lightStatus);
        }

        return convertView;
    }

    /**
     * Holds the row's name and status views so that a recycled row skips the id lookups.
     * ButterKnife fills these fields from the annotated ids when the holder is constructed.
     */
    static class ViewHolder {

        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.light_status)
        ImageView lightStatus;

        public ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }

    }
}
