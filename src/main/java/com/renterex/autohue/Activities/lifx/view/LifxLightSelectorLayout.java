/*
 * A compound view that lets the user pick either single LIFX lights or groups, using two tab
 * buttons that share one RecyclerView. Each switch installs a new adapter for the chosen mode.
 * Data arrives later through setLights, setGroups or setGroupsFromLightList, and a progress bar
 * shows until the current mode's list exists. setSelection may run before the data arrives: its
 * ids wait in pendingIds and go to the next adapter that showLights or showGroups builds. Selected
 * ids and names are read from whichever adapter is current, so they belong to the current mode.
 */
package com.renterex.autohue.Activities.lifx.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renterex.autohue.Activities.hue.custom.SelectionProvider;
import com.renterex.autohue.Objects.LifxGroup;
import com.renterex.autohue.Objects.LifxState;
import com.renterex.autohue.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LifxLightSelectorLayout extends LinearLayout {
    private TextView groupsButton;
    private TextView lightsButton;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView errorText;

    private List<LifxState> lights;
    private List<LifxGroup> groups;

    /**
     * The current mode's adapter, seen through SelectionProvider. It is null while that mode's
     * list has not arrived.
     */
    private SelectionProvider adapter;
    /**
     * The view starts in light mode.
     */
    private Mode mode = Mode.LIGHT;

    private SelectionListener listener;

    /**
     * A selection waiting for data. The first adapter built after it is set consumes it and clears
     * it.
     */
    private List<String> pendingIds = null;

    public LifxLightSelectorLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LifxLightSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LifxLightSelectorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The layout is inflated even in edit mode so the layout editor can preview it. Wiring the
        // views is skipped there.
        LayoutInflater.from(getContext()).inflate(R.layout.light_selector_layout, this, true);
        if (isInEditMode())
            return;

        groupsButton = (TextView) findViewById(R.id.select_groups_button);
        lightsButton = (TextView) findViewById(R.id.select_lights_button);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The RecyclerView shows no rows without a layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        errorText = (TextView) findViewById(R.id.error_textview);

        lightsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLights();
            }
        });

        groupsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroups();
            }
        });
    }

    /**
     * Every call builds a fresh adapter from lights. Switching tabs therefore drops the ticks made
     * on the other tab, unless ids are pending. The listener hears of each call, including
     * re-shows caused by new data.
     */
    private void showLights() {
        mode = Mode.LIGHT;
        if (listener != null) {
            listener.onModeChanged(Mode.LIGHT);
        }
        lightsButton.setBackgroundResource(R.drawable.selected_button);
        groupsButton.setBackgroundResource(R.color.deselected_button);
        if (lights != null) {
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            // pendingIds is passed, then cleared, so it is applied only once.
            adapter = new LightAdapter(lights, pendingIds);
            recyclerView.setAdapter((RecyclerView.Adapter) adapter);
            pendingIds = null;
        } else {
            // the groups' adapter goes, so a selection waits for the lights
            adapter = null;
            errorText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void showGroups() {
        mode = Mode.GROUP;
        if (listener != null) {
            listener.onModeChanged(Mode.GROUP);
        }
        groupsButton.setBackgroundResource(R.drawable.selected_button);
        lightsButton.setBackgroundResource(R.color.deselected_button);

        if (groups != null) {
            errorText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            adapter = new GroupAdapter(groups, pendingIds);
            recyclerView.setAdapter((RecyclerView.Adapter) adapter);
            pendingIds = null;
        } else {
            // the lights' adapter goes, so a selection waits for the groups
            adapter = null;
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the requested mode first, so adapter matches that mode. Any mode other than
     * LIGHT, null included, picks groups. For example, setSelection([a], GROUP) before groups
     * arrive leaves pendingIds = [a], and a later setGroups builds GroupAdapter(groups, [a]).
     */
    public void setSelection(ArrayList<String> ids, Mode mode) {
        if (mode == Mode.LIGHT)
            showLights();
        else
            showGroups();

        if (adapter == null) {
            pendingIds = ids;
        } else {
            adapter.setSelectedIds(ids);
        }
    }

    public boolean isLightMode() {
        return mode == Mode.LIGHT;
    }

    public Mode getCurrentMode() {
        return mode;
    }

    public List<String> getSelectedIds() {
        // An empty list is returned while no adapter is installed.
        return adapter == null ? Collections.<String>emptyList() : adapter.getSelectedIds();
    }

    public List<String> getSelectedNames() {
        List<String> selectedNames = adapter == null
                ? Collections.<String>emptyList()
                : mode == Mode.LIGHT
                ? new ArrayList<String>(getSelectedIds().size())
                : new ArrayList<String>(getSelectedIds().size());

        if (adapter == null)
            return selectedNames;

        // Names are found by walking the current list, so they come out in list order, not in
        // selection order.
        if (mode == Mode.LIGHT) {
            List<String> selectedIds = getSelectedIds();

            for (LifxState light : lights) {
                if (selectedIds.contains(light.getId()))
                    selectedNames.add(light.getLabel());
            }
        } else {
            List<String> selectedIds = getSelectedIds();
            for (LifxGroup group : groups) {
                if (selectedIds.contains(group.getId()))
                    selectedNames.add(group.getName());
            }
        }

        return selectedNames;
    }

    /**
     * The list is always stored. It is shown now only in group mode; otherwise it is used on the
     * next showGroups.
     */
    public void setGroups(List<LifxGroup> groups) {
        this.groups = groups;
        if (mode == Mode.GROUP)
            showGroups();
    }

    public void setGroupsFromLightList(List<LifxState> lifxStates) {
        // Groups come from the lights' own groups, with duplicates removed through LifxGroup's
        // equals and hashCode. The HashSet does not keep the lights' order.
        Set<LifxGroup> groupset = new HashSet<>();

        for (LifxState state : lifxStates) {
            groupset.add(state.getGroup());
        }

        groups = new ArrayList<>(groupset);
        if (mode == Mode.GROUP)
            showGroups();
    }

    public void setLights(List<LifxState> lights) {
        this.lights = lights;
        if (mode == Mode.LIGHT)
            showLights();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Told the new mode on every tab switch, including switches caused by setSelection or by data
     * arriving.
     */
    public interface SelectionListener {
        void onModeChanged(Mode newMode);
    }

    public enum Mode {
        LIGHT, GROUP
    }

}
