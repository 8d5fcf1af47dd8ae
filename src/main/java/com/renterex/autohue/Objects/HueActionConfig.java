package com.renterex.autohue.Objects;

import com.renterex.autohue.db.Bridge;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO class to store all the information about a hue config or action as needed by the app.
 *
 */
public class HueActionConfig {


    /**
     * Field names map to the JSON keys shown, so renaming a field keeps stored configs readable
     * only while the annotation stays.
     */
    @SerializedName("bridge")
    private Bridge bridge;
    @SerializedName("selectedLightIds")
    private ArrayList<String> selectedLightIds;
    @SerializedName("selectedGroupIds")
    private ArrayList<String> selectedGroupIds;
    @SerializedName("json")
    private String json;

    /**
     * No args constructor
     *
     */
    public HueActionConfig() {
    }

    /**
     *
     * @param bridge
     * @param selectedLightIds
     * @param selectedGroupIds
     * @param json
     */
    public HueActionConfig(Bridge bridge, List<String> selectedLightIds, List<String> selectedGroupIds, String json) {
        this.bridge = bridge;
        // Both lists are copied, so later changes by the caller do not reach this config. A null
        // list throws NullPointerException.
        this.selectedLightIds = new ArrayList<>(selectedLightIds);
        this.selectedGroupIds = new ArrayList<>(selectedGroupIds);
        this.json = json;
    }

    /**
     *
     * @return
     *     The bridge
     */
    public Bridge getBridge() {
        return bridge;
    }

    /**
     *
     * @return
     *     The json
     */
    public String getJson() {
        return json;
    }


    /**
     * Returns selected groups, if null creates it and returns empty list instead
     * @return List of selected group ids
     */
    public ArrayList<String> getSelectedGroupIds() {
        // Never returns null. The list returned is the stored one, so changes made through it
        // change this config.
        if(selectedGroupIds == null) {
            selectedGroupIds = new ArrayList<>();
        }
        return selectedGroupIds;
    }

    /**
     * Returns selected lights, if null creates it and returns empty list instead
     * @return List of selected light ids
     */
    public ArrayList<String> getSelectedLightIds() {
        if(selectedLightIds == null) {
            selectedLightIds = new ArrayList<>();
        }
        return selectedLightIds;
    }

    /**
     *
     * @param bridge
     *     The bridge
     */
    public void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    /**
     *
     * @param json
     *     The json
     */
    public void setJson(String json) {
        this.json = json;
    }

    /**
     * The ArrayList overload stores the given list itself without a copy. Passing a literal null
     * picks this overload and stores null, which the getter later replaces with an empty list.
     */
    public void setSelectedGroupIds(ArrayList<String> selectedGroups) {
        this.selectedGroupIds = selectedGroups;
    }

    public void setSelectedGroupIds(List<String> selectedGroupIds) {
        this.selectedGroupIds = new ArrayList<>(selectedGroupIds);
    }

    public void setSelectedLightIds(ArrayList<String> selectedLights) {
        this.selectedLightIds = selectedLights;
    }

    /**
     * The List overload copies, so a null argument throws NullPointerException.
     */
    public void setSelectedLightIds(List<String> selectedLightIds) {
        this.selectedLightIds = new ArrayList<>(selectedLightIds);
    }

}
