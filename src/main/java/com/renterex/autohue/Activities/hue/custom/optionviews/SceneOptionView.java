/*
 * Lets the user choose one scene from a map of scene ids to HueScene objects and reports the
 * chosen id under the "scene" key. setScenes copies the map's values into sceneList, whose order
 * defines the spinner positions, and the inner SceneAdapter draws each row from that list. The
 * chosen scene is held as selectedSceneId, so a saved id from restoreState can wait until scenes
 * arrive. Whichever of restoreState and setScenes runs second applies the id through selectScene.
 * Spinner selections turn a position back into an id by looking up the scene's key in the map.
 */
package com.renterex.autohue.Activities.hue.custom.optionviews;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.renterex.autohue.Objects.HueScene;
import com.renterex.autohue.R;
import com.renterex.autohue.util.MapLookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SceneOptionView extends BaseOptionView implements AdapterView.OnItemSelectedListener {

    /**
     * Maps scene id to scene. This is null until setScenes is given a map.
     */
    private Map<String, HueScene> scenes;
    private List<HueScene> sceneList;
    private Spinner spinner;

    /**
     * Kept apart from the spinner so that a restored id survives until the scene list exists.
     */
    private String selectedSceneId = null;

    private SceneAdapter adapter;

    private void selectScene() {
        if (!TextUtils.isEmpty(selectedSceneId)) {
            // Maps the id to its scene, then to a position in sceneList. An unknown id gives a
            // null scene and position -1, so nothing is selected.
            int listPosition = sceneList.indexOf(scenes.get(selectedSceneId));
            if (listPosition != -1) {
                spinner.setSelection(listPosition);
                setEnabled(true);
            }
        }
    }

    public SceneOptionView(Context context) {
        super(context);
    }
    public SceneOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SceneOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);

        // This happens after super.initView because spinner is only assigned inside
        // getContentView, which the base runs.
        adapter = new SceneAdapter();
        spinner.setAdapter(adapter);
    }

    @Override
    public void restoreState(Map<String, Object> restoredState) {
        if (restoredState.containsKey("scene")) {
            try {
                selectedSceneId = (String) restoredState.get("scene");
                // Without scenes, the id is only stored; setScenes applies it later.
                if (scenes != null) {
                    selectScene();
                }
            } catch (Throwable e) {
                timber.log.Timber.e("Failed to cast: " + restoredState.get("scene").getClass() + " to String", e);
            }
        }
    }

    @Override
    public View getContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.option_view_scene, this, false);

        spinner = (Spinner) view.findViewById(R.id.option_view_scene_spinner);
        spinner.setOnItemSelectedListener(this);

        return view;
    }

    @Override
    public Pair<String, Object> getKeyValue() {
        // Returns null rather than a pair when no scene id is held, so callers must check for
        // null.
        return TextUtils.isEmpty(selectedSceneId) ? null : new Pair<String, Object>("scene", selectedSceneId);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes sceneList, and the id is recovered from the map rather than stored
        // per row.
        selectedSceneId = MapLookup.findKeyByValue(scenes, sceneList.get(position));
        notifyDataChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void setScenes(Map<String, HueScene> scenes) {
        this.scenes = scenes;
        // A null map empties the list and drops any held id, so getKeyValue then returns null.
        if (scenes == null) {
            sceneList = Collections.emptyList();
            selectedSceneId = null;
        } else {
            // Copies the values in the map's iteration order. Later changes to the map are not
            // reflected until setScenes runs again.
            sceneList = new ArrayList<>(scenes.values());

            selectScene();
        }
        // Tells the spinner to redraw from the new sceneList.
        adapter.notifyDataSetChanged();
    }

    public class SceneAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reports zero rows before setScenes has run, since sceneList starts null.
            return sceneList == null ? 0 : sceneList.size();
        }

        @Override
        public Object getItem(int position) {
            return sceneList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are identified by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when the spinner has none to recycle.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.hue_scene_row, parent, false);
            }
            TextView titleText = (TextView) convertView.findViewById(R.id.title);
            TextView subTitleText = (TextView) convertView.findViewById(R.id.subtitle);

            HueScene scene = sceneList.get(position);
            titleText.setText(scene.getName());
            // The subtitle shows the map key found for this scene, not a field of the scene.
            subTitleText.setText("id: " + MapLookup.findKeyByValue(scenes, scene));

            return convertView;
        }
    }
}
