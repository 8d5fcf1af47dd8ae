/*
 * Compound view that lets the user pick either lights or groups of a bridge and switches between
 * the two lists with two buttons. The maps arrive later through setLights and setGroups. Until the
 * current mode's map is set, a progress bar shows and no adapter exists. A selection requested
 * before then is parked in pendingSelection and passed to the next adapter that showLights or
 * showGroups builds. The current adapter is held as a SelectionProvider, so reading ids and names
 * works the same in both modes, and a ModeListener hears each switch.
 */
package com.renterex.autohue.Activities.hue.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renterex.autohue.Objects.HueGroup;
import com.renterex.autohue.Objects.HueLight;
import com.renterex.autohue.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LightSelectorLayout extends LinearLayout {

    private RecyclerView recyclerView;
    private TextView lightsButton;
    private TextView groupsButton;
    private ProgressBar progressBar;
    private TextView errorView;

    private Map<String, HueLight> lights;
    private Map<String, HueGroup> groups;
    /**
     * The adapter for the current mode, or null while that mode's data is loading or after clear.
     * Both adapter classes are also RecyclerView adapters, which is why it is cast when set on the
     * list.
     */
    private SelectionProvider adapter;

    /**
     * Starts in light mode, so setLights shows its list at once, while setGroups waits until the
     * user switches.
     */
    private Mode mode = Mode.LIGHT;

    private ModeListener listener;

    // Selection that is applied once the adapter for it exists
    private List<String> pendingSelection = null;

    public LightSelectorLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LightSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LightSelectorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(final Context context, final AttributeSet attributeSet, final int styleRes) {
        // The layout is inflated even in the layout editor, but the views are only looked up and
        // wired at run time.
        LayoutInflater.from(getContext()).inflate(R.layout.light_selector_layout, this, true);

        if (!isInEditMode()) {
            groupsButton = (TextView) findViewById(R.id.select_groups_button);
            lightsButton = (TextView) findViewById(R.id.select_lights_button);

            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            errorView = (TextView) findViewById(R.id.error_textview);

            lightsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLights();
                }
            });

            groupsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showGroups();
                }
            });
        }
    }

    /**
     * The listener is told on every call, including a reload from setLights when the mode has not
     * changed.
     */
    private void showLights() {
        mode = Mode.LIGHT;
        if (listener != null)
            listener.onModeChanged(Mode.LIGHT);

        lightsButton.setBackgroundResource(R.drawable.selected_button);
        groupsButton.setBackgroundResource(R.color.deselected_button);

        if (lights != null) {
            recyclerView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            errorView.setVisibility(GONE);

            // Every call builds a new adapter, so switching tabs drops the checked items of the
            // old list. pendingSelection is used once and then cleared.
            adapter = new LightSelectorAdapter(lights, pendingSelection);
            recyclerView.setAdapter((LightSelectorAdapter) adapter);
            pendingSelection = null;
        } else {
            // Lights not loaded yet, show the loading state; the other mode's adapter goes, so a
            // selection waits for the lights
            adapter = null;
            errorView.setVisibility(GONE);
            recyclerView.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
        }
    }

    private void showGroups() {
        mode = Mode.GROUP;
        if (listener != null)
            listener.onModeChanged(Mode.GROUP);

        groupsButton.setBackgroundResource(R.drawable.selected_button);
        lightsButton.setBackgroundResource(R.color.deselected_button);

        if (groups != null) {
            errorView.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);

            adapter = new GroupSelectorAdapter(groups, pendingSelection);
            recyclerView.setAdapter((GroupSelectorAdapter) adapter);
            pendingSelection = null;
        } else {
            // Groups not loaded yet, show the loading state; the other mode's adapter goes, so a
            // selection waits for the groups
            adapter = null;
            recyclerView.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            errorView.setVisibility(GONE);
        }
    }

    /**
     * Switching the mode first matters, because that call decides whether an adapter exists. For
     * example, calling setSelection(["2","5"], GROUP) before any groups exist leaves the adapter
     * null and parks ["2","5"]. A later setGroups then builds a GroupSelectorAdapter with groups 2
     * and 5 checked and clears the parked list.
     */
    public void setSelection(ArrayList<String> selectionIds, Mode mode) {

        if (mode == Mode.LIGHT) {
            showLights();
        } else {
            showGroups();
        }

        if (adapter == null) {
            pendingSelection = selectionIds;
        } else {
            adapter.setSelectedIds(selectionIds);
        }
    }

    public boolean isLightMode() {
        return mode == Mode.LIGHT;
    }

    public void clear() {
        // Clear everything to the newly created state
        lights = null;
        groups = null;
        adapter = null;

        // Setting a null adapter detaches the old list. The mode and any pending selection are
        // left as they were.
        recyclerView.setAdapter((RecyclerView.Adapter) adapter);
        recyclerView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
    }

    public Mode getCurrentMode() {
        return mode;
    }

    public List<String> getSelectedIds() {
        if (adapter == null)
            return Collections.emptyList();
        else
            return adapter.getSelectedIds();
    }

    /**
     * Names come from the map of the current mode. This works because showLights and showGroups
     * always set the mode and build the adapter from the same map.
     */
    public List<String> getSelectedNames() {
        if (adapter == null) {
            return Collections.emptyList();
        } else if (mode == Mode.LIGHT) {
            List<String> ids = getSelectedIds();
            List<String> names = new ArrayList<>(ids.size());

            for (String id : ids) {
                HueLight light = lights.get(id);
                names.add(light.getName());
            }

            return names;
        } else {
            List<String> ids = getSelectedIds();
            List<String> names = new ArrayList<>(ids.size());

            for (String id : ids) {
                HueGroup group = groups.get(id);
                names.add(group.getName());
            }

            return names;
        }
    }

    /**
     * Groups set while in light mode are only stored, and they are shown when the user switches to
     * groups.
     */
    public void setGroups(Map<String,HueGroup> groups) {
        this.groups = groups;

        if (mode == Mode.GROUP)
            showGroups();
    }

    /**
     * Calling this in light mode rebuilds the list and applies any parked selection.
     */
    public void setLights(Map<String, HueLight> lights) {
        this.lights = lights;

        if (mode == Mode.LIGHT)
            showLights();
    }

    public void setListener(ModeListener listener) {
        this.listener = listener;
    }

    public interface ModeListener {
        public void onModeChanged(Mode mode);
    }

    public static enum Mode {
        LIGHT, GROUP
    }
}
