/*
 * Holds two group-level flags from JSON, all_on and any_on, as boxed Booleans that stay null when
 * the JSON omits them.
 */
package com.renterex.autohue.Objects;

import com.google.gson.annotations.SerializedName;

public class State {

    @SerializedName("all_on")
    private Boolean mAllOn;
    @SerializedName("any_on")
    private Boolean mAnyOn;

    public Boolean getAllOn() {
        return mAllOn;
    }

    public void setAllOn(Boolean allOn) {
        this.mAllOn = allOn;
    }

    public Boolean getAnyOn() {
        return mAnyOn;
    }

    public void setAnyOn(Boolean anyOn) {
        this.mAnyOn = anyOn;
    }

}
