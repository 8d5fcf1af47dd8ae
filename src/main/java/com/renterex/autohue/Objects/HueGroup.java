/*
 * Holds one light group as Gson reads it from JSON. Each @SerializedName gives the JSON key, and
 * the nested objects go into State and HueAction. The getters and setters read and replace fields
 * with no copying or checks, so getLights returns the stored list itself.
 */
package com.renterex.autohue.Objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Hue Group object
 */
public class HueGroup {

    @SerializedName("name")
    private String mName;
    @SerializedName("lights")
    private List<String> mLights;
    @SerializedName("type")
    private String mType;
    @SerializedName("state")
    private State mState;
    @SerializedName("class")
    private String mClassification;
    @SerializedName("action")
    private HueAction mAction;
    private String position;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public HueAction getAction() {
        return mAction;
    }

    public void setAction(HueAction action) {
        this.mAction = action;
    }

    public String getClassification() {
        return mClassification;
    }

    public void setClassification(String classification) {
        this.mClassification = classification;
    }

    public List<String> getLights() {
        return mLights;
    }

    public void setLights(List<String> lights) {
        this.mLights = lights;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        this.mState = state;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

}
