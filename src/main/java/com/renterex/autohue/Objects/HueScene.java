/*
 * Carries one scene read from JSON, with @SerializedName giving each key, including a nested
 * Appdata object and the list of light ids. The getters and setters pass values straight through
 * with no checks, and toString prints every field.
 */
package com.renterex.autohue.Objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * HueScene object
 * ************************************
 * fields:
 * name
 * lights
 * owner
 * recycle
 * locked
 * appdata
 * picture
 * lastupdated
 * version
 *****************************************/
public class HueScene {

    @SerializedName("name")
    private String mName;
    @SerializedName("owner")
    private String mOwner;
    @SerializedName("picture")
    private String mPicture;
    @SerializedName("lights")
    private List<String> mLights;
    @SerializedName("locked")
    private Boolean mLocked;
    @SerializedName("lastupdated")
    private String mLastupdated;
    /**
     * This is a boxed Long, so a missing version stays null rather than zero.
     */
    @SerializedName("version")
    private Long mVersion;
    @SerializedName("appdata")
    private Appdata mAppdata;
    @SerializedName("recycle")
    private Boolean mRecycle;

    public Appdata getAppdata() {
        return mAppdata;
    }

    public void setAppdata(Appdata appdata) {
        this.mAppdata = appdata;
    }

    public String getLastupdated() {
        return mLastupdated;
    }

    public void setLastupdated(String lastupdated) {
        this.mLastupdated = lastupdated;
    }

    /**
     * Returns the stored list itself, not a copy, so edits by the caller change this scene.
     */
    public List<String> getLights() {
        return mLights;
    }

    public void setLights(List<String> lights) {
        this.mLights = lights;
    }

    public Boolean getLocked() {
        return mLocked;
    }

    public void setLocked(Boolean locked) {
        this.mLocked = locked;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getOwner() {
        return mOwner;
    }

    public void setOwner(String owner) {
        this.mOwner = owner;
    }

    public String getPicture() {
        return mPicture;
    }

    public void setPicture(String picture) {
        this.mPicture = picture;
    }

    public Boolean getRecycle() {
        return mRecycle;
    }

    public void setRecycle(Boolean recycle) {
        this.mRecycle = recycle;
    }

    public Long getVersion() {
        return mVersion;
    }

    public void setVersion(Long version) {
        this.mVersion = version;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation in alphabetical field order, not declaration
        // order. String fields are wrapped in single quotes, null fields print as null, and
        // mAppdata and mLights use their own toString. For example, a name of Relax gives
        // mName='Relax', and a missing owner gives mOwner='null'.
        return "HueScene{" +
                "mAppdata=" + mAppdata +
                ", mLastupdated='" + mLastupdated + '\'' +
                ", mLights=" + mLights +
                ", mLocked=" + mLocked +
                ", mName='" + mName + '\'' +
                ", mOwner='" + mOwner + '\'' +
                ", mPicture='" + mPicture + '\'' +
                ", mRecycle=" + mRecycle +
                ", mVersion=" + mVersion +
                '}';
    }
}
