/*
 * Lists LIFX lights in a RecyclerView with one checkbox per row and keeps the selected lights as a
 * set of LifxState objects rather than ids. The constructor seeds the set from ids that match
 * lights, bindLightRow sets each checkbox from it, and the view holder's listener adds or removes
 * its row's light. getSelectedIds maps the set back to ids. Set membership depends on LifxState's
 * equals and hashCode.
 */
package com.renterex.autohue.Activities.lifx.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterex.autohue.Activities.hue.custom.SelectionProvider;
import com.renterex.autohue.Objects.LifxState;
import com.renterex.autohue.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LightAdapter extends RecyclerView.Adapter implements SelectionProvider{
    private List<LifxState> lights;
    /**
     * Selected lights, shared with the view holders.
     */
    private Set<LifxState> selectedLights;

    public LightAdapter(List<LifxState> lights) {
        this.lights = lights;
        // lights.size() is called here, so this constructor needs a non-null list.
        selectedLights = new HashSet<>(lights.size());
    }

    public LightAdapter(List<LifxState> lights, List<String> preSelectedIds) {
        this(lights);

        if (preSelectedIds != null) {
            // Only listed lights whose id is in preSelectedIds are selected. For example, ids [1,
            // 9] with lights 1 and 2 select light 1.
            for (LifxState light : this.lights) {
                if (preSelectedIds.contains(light.getId()))
                    selectedLights.add(light);
            }
        }
    }

    public LightAdapter.LightViewHolder createLightHolder(ViewGroup parent, int viewType) {
        return new LightAdapter.LightViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.light_selector_light_row, parent, false));
    }

    public void bindLightRow(LightAdapter.LightViewHolder lightViewHolder, int position) {
        LifxState state = lights.get(position);

        lightViewHolder.nameText.setText(state.getLabel());
        // Set on every bind because rows are recycled between lights.
        lightViewHolder.checkBox.setChecked(selectedLights.contains(state));
    }

    @Override
    public List<String> getSelectedIds(){
        // Ids come out in HashSet iteration order, not in list order.
        List<String> ids = new ArrayList<>();
        for(LifxState light : selectedLights){
            ids.add(light.getId());
        }
        return ids;
    }

    @Override
    public void setSelectedIds(List<String> ids){
        selectedLights.clear();

        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return lights == null ? 0 : lights.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates LightViewHolder instances.
        bindLightRow((LightViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLightHolder(parent, viewType);
    }

    /**
     * An inner class, so the listener can reach lights and selectedLights.
     */
    public  class LightViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener{

        public CheckBox checkBox;
        public ImageView imageView;
        public TextView nameText;

        public LightViewHolder(View root) {
            super(root);

            imageView = (ImageView) root.findViewById(R.id.light_image);
            nameText = (TextView) root.findViewById(R.id.light_name);
            checkBox = (CheckBox) root.findViewById(R.id.light_checkbox);
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Maps the row's current adapter position to its light before the selection is
            // changed.
            LifxState currState = lights.get(getAdapterPosition());
            if (checked)
                selectedLights.add(currState);
            else
                selectedLights.remove(currState);
        }
    }
}
