/*
 * Lists the groups of a map in a RecyclerView, one checkbox row per group, and tracks which groups
 * are checked. The constructor copies the map's values into a list whose order fixes row
 * positions. It keeps the map so checked groups can be turned back into their keys. A holder's
 * checkbox listener adds or removes the group at its adapter position, and binding sets each
 * checkbox from that set. Selections go in and out as lists of map keys through SelectionProvider.
 */
package com.renterex.autohue.Activities.hue.custom;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterex.autohue.Objects.HueGroup;
import com.renterex.autohue.R;
import com.renterex.autohue.util.MapLookup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupSelectorAdapter extends RecyclerView.Adapter implements SelectionProvider {

    private List<HueGroup> groups = new ArrayList<>();

    /**
     * Checked groups are kept as objects, not keys, so membership depends on HueGroup's equals and
     * hashCode.
     */
    private Set<HueGroup> selectedGroups;
    private Map<String, HueGroup> groupsById;

    public GroupSelectorAdapter(Map<String, HueGroup> groups) {
        this.groupsById = groups;

        // Row order is the map's iteration order. With a TreeMap such as the one the presenter
        // builds, keys sort as strings: "0", "1", "10", "2".
        for (HueGroup group : groupsById.values())
            this.groups.add(group);

        this.selectedGroups = new HashSet<>(groups.size());
    }

    public GroupSelectorAdapter(Map<String, HueGroup> groups, List<String> preSelectedIds) {
        this(groups);

        // A null list leaves nothing checked, and ids that are not keys in the map are ignored.
        if (preSelectedIds != null)
            for (Map.Entry<String, HueGroup> entry : groups.entrySet()) {
                if (preSelectedIds.contains(entry.getKey()))
                    selectedGroups.add(entry.getValue());
            }
    }

    @Override
    public int getItemCount() {
        if (groups == null)
            return 0;
        else
            return groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindHolder((GroupViewHolder) holder, position);
    }

    public void bindHolder(GroupViewHolder holder, final int position) {
        HueGroup group = groups.get(position);

        holder.nameView.setText(group.getName());
        // For lights ["1", "3"] this shows "Light Ids: 1, 3", and for the presenter's all-lights
        // group it shows "Light Ids: All".
        holder.contentsView.setText("Light Ids: " + TextUtils.join(", ", group.getLights()));

        // Rows are rebound on reuse, so the checkbox state has to come from the set every time and
        // not from the recycled view.
        holder.checkBox.setChecked(selectedGroups.contains(group));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public GroupViewHolder createHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.light_selector_group_row, parent, false));
    }

    @Override
    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        for (HueGroup group : selectedGroups) {
            // Each checked group goes back through the map to its key. The ids come out in HashSet
            // order, not in row order.
            ids.add(MapLookup.findKeyByValue(groupsById, group));
        }
        return ids;
    }

    @Override
    public void setSelectedIds(List<String> selectedIds) {
        // Clearing first makes this a replacement of the selection, not an addition to it.
        this.selectedGroups.clear();

        if (selectedIds != null)
            for (Map.Entry<String, HueGroup> entry : groupsById.entrySet()) {
                if (selectedIds.contains(entry.getKey()))
                    this.selectedGroups.add(entry.getValue());
            }

        // Rebinds every visible row so the checkboxes match the new set.
        notifyDataSetChanged();
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        public ImageView image;
        public TextView nameView;
        public TextView contentsView;
        public CheckBox checkBox;

        public GroupViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.light_image);
            nameView = (TextView) itemView.findViewById(R.id.group_name);
            contentsView = (TextView) itemView.findViewById(R.id.group_contents);

            checkBox = (CheckBox) itemView.findViewById(R.id.light_checkbox);
            // The holder itself is the listener, so the checkbox knows which row it belongs to
            // through getAdapterPosition.
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
            // The position is read when the box changes, not when it is bound, so a recycled
            // holder updates the group it currently shows.
            HueGroup group = groups.get(getAdapterPosition());

            if (selected) {
                selectedGroups.add(group);
            } else {
                selectedGroups.remove(group);
            }
        }
    }
}
