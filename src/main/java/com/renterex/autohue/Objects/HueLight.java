package com.renterex.autohue.Objects;

import com.google.gson.annotations.SerializedName;

/**
 * Hue Light object, one entry of the bridge's /lights map
 */
public class HueLight {

    @SerializedName("name")
    private String mName;
    @SerializedName("type")
    private String mType;
    @SerializedName("modelid")
    private String mModelid;
    @SerializedName("manufacturername")
    private String mManufacturername;
    @SerializedName("uniqueid")
    private String mUniqueid;
    @SerializedName("swversion")
    private String mSwversion;
    @SerializedName("state")
    private HueState mState;
    /**
     * Not in the bridge JSON: the key of this light in the /lights map.
     */
    private String position;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public String getModelid() {
        return mModelid;
    }

    public String getManufacturername() {
        return mManufacturername;
    }

    public String getUniqueid() {
        return mUniqueid;
    }

    public String getSwversion() {
        return mSwversion;
    }

    public HueState getState() {
        return mState;
    }
}
