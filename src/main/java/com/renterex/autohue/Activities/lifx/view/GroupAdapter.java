/*
 * Lists LIFX groups in a RecyclerView with one checkbox per row and tracks which group ids are
 * ticked. The selection is a set of ids shared by the adapter and its view holders. The
 * constructors or setSelectedIds seed it from a list of ids, binding sets each checkbox from it,
 * and each checkbox listener adds or removes its row's id. getSelectedIds hands out a copy as a
 * list, in HashSet order rather than list order.
 */
package com.renterex.autohue.Activities.lifx.view;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterex.autohue.Activities.hue.custom.SelectionProvider;
import com.renterex.autohue.Objects.LifxGroup;
import com.renterex.autohue.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupAdapter extends RecyclerView.Adapter implements SelectionProvider {

    private List<LifxGroup> groups;
    /**
     * Ids of ticked groups. The constructors and setSelectedIds add only ids of groups in the
     * list, and the set holds each id once.
     */
    private Set<String> selectedIds;

    public GroupAdapter(List<LifxGroup> groups) {
        this.groups = groups;
        // groups.size() is called here, so this constructor needs a non-null list.
        selectedIds = new HashSet<>(groups.size());
    }

    public GroupAdapter(List<LifxGroup> groups, List<String> passedSelectedIds) {
        this(groups);
        if (passedSelectedIds != null) {
            // Ids that match no group are dropped. For example, passed ids [a, x] with groups a
            // and b select only a.
            for (LifxGroup group : groups) {
                if (passedSelectedIds.contains(group.getId()))
                    selectedIds.add(group.getId());
            }
        }
    }

    public GroupAdapter.GroupViewHolder createGroupHolder(ViewGroup parent, int viewType) {
        return new GroupAdapter.GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.light_selector_group_row, parent, false));
    }

    public void bindGroupRow(GroupAdapter.GroupViewHolder holder, int position) {
        LifxGroup group = groups.get(position);

        holder.nameText.setText(group.getName());

        // The second line of the row shows the group id after a fixed prefix.
        String contents = "Group id: " + group.getId();
        holder.contentsText.setText(contents);

        // Rows are recycled, so the checkbox is set from the set on every bind instead of keeping
        // the state of the row it last showed.
        holder.checkBox.setChecked(selectedIds.contains(group.getId()));
    }

    @Override
    public List<String> getSelectedIds() {
        // Returns a copy, so callers that change the list do not change the adapter's selection.
        return new ArrayList<>(selectedIds);
    }

    @Override
    public void setSelectedIds(List<String> ids) {
        // Replaces the old selection rather than merging with it. Unknown ids are filtered the
        // same way as in the constructor.
        selectedIds.clear();

        if(ids!=null){
            for(LifxGroup group : groups){
                if(ids.contains(group.getId()))
                    selectedIds.add(group.getId());
            }
        }

        // Rebinds every row so the checkboxes show the new set.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates GroupViewHolder instances.
        bindGroupRow((GroupAdapter.GroupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupHolder(parent, viewType);
    }

    /**
     * An inner class, so the listener can reach the adapter's groups and selectedIds.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        public CheckBox checkBox;
        public TextView contentsText;
        public ImageView imageView;
        public TextView nameText;

        public GroupViewHolder(View root) {
            super(root);

            imageView = (ImageView) root.findViewById(R.id.light_image);
            nameText = (TextView) root.findViewById(R.id.group_name);
            contentsText = (TextView) root.findViewById(R.id.group_contents);

            // getTextSize returns pixels, so the new size is set in COMPLEX_UNIT_PX to avoid a
            // second density scaling. For example, 20 px becomes 16 px.
            float oldtextsize = contentsText.getTextSize();
            contentsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, oldtextsize * 0.8f);
            checkBox = (CheckBox) root.findViewById(R.id.light_checkbox);
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Maps the row's current adapter position to its group before the selection is
            // changed.
            LifxGroup group = groups.get(getAdapterPosition());

            if (checked)
                selectedIds.add(group.getId());
            else
                selectedIds.remove(group.getId());
        }
    }
}
