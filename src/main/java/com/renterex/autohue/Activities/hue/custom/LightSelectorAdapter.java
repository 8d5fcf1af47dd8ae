/*
 * Shows the lights of a map as checkbox rows in a RecyclerView and tracks which lights are
 * checked. Row order comes from copying the map's values into a list at construction. The map is
 * kept so checked lights can be reported by key. Checking or unchecking a row changes a set of
 * light objects, and binding reads that set back into the checkbox. Outside code reads or replaces
 * the selection as a list of map keys through SelectionProvider.
 */
package com.renterex.autohue.Activities.hue.custom;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterex.autohue.Objects.HueLight;
import com.renterex.autohue.R;
import com.renterex.autohue.util.MapLookup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LightSelectorAdapter extends RecyclerView.Adapter implements SelectionProvider {

    /**
     * Fixes each light's row position in the map's iteration order at construction time.
     */
    private List<HueLight> lights = new ArrayList<>();
    private Map<String, HueLight> lightsById;
    /**
     * Holds checked lights by object identity through HueLight's equals and hashCode, not by key.
     */
    private Set<HueLight> selectedLights;

    public LightSelectorAdapter(Map<String, HueLight> lights) {
        this.lightsById = lights;

        for (HueLight light : lights.values())
            this.lights.add(light);

        this.selectedLights = new HashSet<>(lights.size());
    }

    public LightSelectorAdapter(Map<String, HueLight> lights, List<String> preSelectedIds) {
        this(lights);

        // Only keys that are present in the map and listed in preSelectedIds get checked, and a
        // null list checks nothing.
        if (preSelectedIds != null)
            for (Map.Entry<String, HueLight> entry : lights.entrySet()) {
                if (preSelectedIds.contains(entry.getKey()))
                    this.selectedLights.add(entry.getValue());
            }
    }

    @Override
    public int getItemCount() {
        if (lights == null)
            return 0;
        else
            return lights.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindHolder((LightViewHolder) holder, position);
    }

    public void bindHolder(LightViewHolder holder, final int position) {
        HueLight light = lights.get(position);

        holder.nameView.setText(light.getName());
        // The checkbox is always set from the set because holders are reused for other rows while
        // scrolling.
        holder.checkBox.setChecked(selectedLights.contains(light));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public LightViewHolder createHolder(ViewGroup parent, int viewType) {
        return new LightViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.light_selector_light_row, parent, false));
    }

    @Override
    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        // Turns each checked light back into its map key. The order follows the HashSet and not
        // the rows on screen.
        for (HueLight light : selectedLights) {
            ids.add(MapLookup.findKeyByValue(lightsById, light));
        }
        return ids;
    }

    @Override
    public void setSelectedIds(List<String> selectedIds) {
        // Drops the old selection before applying the new ids, so ids that are left out become
        // unchecked.
        this.selectedLights.clear();

        if (selectedIds != null)
            for (Map.Entry<String, HueLight> entry : lightsById.entrySet()) {
                if (selectedIds.contains(entry.getKey()))
                    this.selectedLights.add(entry.getValue());
            }

        // Forces a rebind of the rows so their checkboxes show the replaced selection.
        notifyDataSetChanged();
    }

    public class LightViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        public ImageView image;
        public TextView nameView;
        public CheckBox checkBox;

        public LightViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.light_image);
            nameView = (TextView) itemView.findViewById(R.id.light_name);

            checkBox = (CheckBox) itemView.findViewById(R.id.light_checkbox);
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
            // getAdapterPosition finds the row this holder shows at the moment of the change, so a
            // reused holder edits the right light.
            HueLight light = lights.get(getAdapterPosition());
            if (selected) {
                selectedLights.add(light);
            } else {
                selectedLights.remove(light);
            }
        }
    }
}
