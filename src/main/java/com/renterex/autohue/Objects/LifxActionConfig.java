/*
 * Gathers a token, a LifxCommand mode, the chosen light and group ids and a JSON payload string.
 * Instances come from the constructor or from Gson, and isValid checks that all parts are present.
 */
package com.renterex.autohue.Objects;

import android.text.TextUtils;

import com.renterex.autohue.Activities.lifx.LifxCommand;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LifxActionConfig {
    @SerializedName("token")
    private String token;
    @SerializedName("mode")
    private LifxCommand mode;
    @SerializedName("selectedLightIds")
    private ArrayList<String> selectedLightIds;
    @SerializedName("selectedGroupIds")
    private ArrayList<String> selectedGroupIds;
    @SerializedName("json")
    private String json;


    public LifxActionConfig() {
    }

    public LifxActionConfig(String token, LifxCommand mode, List<String> selectedLightIds, List<String> selectedGroupIds, String json) {
        this.token = token;
        this.mode = mode;
        // Copies both lists, so the caller's later edits do not reach this object. A null list
        // throws NullPointerException here.
        this.selectedLightIds = new ArrayList<>(selectedLightIds);
        this.selectedGroupIds = new ArrayList<>(selectedGroupIds);
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public LifxCommand getMode() {
        return mode;
    }

    public ArrayList<String> getSelectedGroupIds() {
        // A null list, such as one left after Gson reads JSON without this key, is replaced once
        // by an empty list, so this getter never returns null.
        if (selectedGroupIds == null) {
            selectedGroupIds = new ArrayList<>();
        }
        return selectedGroupIds;
    }

    /**
     * This overload keeps the given ArrayList itself, so an argument typed as ArrayList is shared
     * with the caller. A plain List goes to the copying overload below.
     */
    public void setSelectedGroupIds(ArrayList<String> selectedGroupIds) {
        this.selectedGroupIds = selectedGroupIds;
    }

    public void setSelectedGroupIds(List<String> selectedGroupIds) {
        this.selectedGroupIds = new ArrayList<>(selectedGroupIds);
    }

    public ArrayList<String> getSelectedLightIds() {
        if (selectedLightIds == null) {
            selectedLightIds = new ArrayList<>();
        }
        return selectedLightIds;
    }

    public void setSelectedLightIds(ArrayList<String> selectedLightIds) {
        this.selectedLightIds = selectedLightIds;
    }

    public void setSelectedLightIds(List<String> selectedLightIds) {
        this.selectedLightIds = new ArrayList<>(selectedLightIds);
    }

    public String getToken() {
        return token;
    }

    public boolean isValid() {
        // True only when at least one id list is non-empty, the token is neither null nor empty,
        // and mode and json are non-null. An empty json string still passes. For example, no
        // lights, group ids [g1], token abc, a mode and json "" give true.
        return (!getSelectedGroupIds().isEmpty() || !getSelectedLightIds().isEmpty())
                && !TextUtils.isEmpty(token)
                && mode != null
                && json != null;
    }
}
