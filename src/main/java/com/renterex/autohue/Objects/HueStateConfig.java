/*
 * Bundles a bridge with the position and unique id of one light, so the three values can be
 * written to JSON and read back under the keys shown.
 */
package com.renterex.autohue.Objects;

import com.renterex.autohue.db.Bridge;
import com.google.gson.annotations.SerializedName;

public class HueStateConfig {
    @SerializedName("bridge")
    private Bridge bridge;

    @SerializedName("lightPosition")
    private String lightPosition;

    @SerializedName("lightUniqueId")
    private String lightUniqueId;

    public HueStateConfig() {
    }

    /**
     * Copies the light's position and unique id at construction time, so later changes to that
     * light are not seen here. A null light throws NullPointerException.
     */
    public HueStateConfig(Bridge bridge, HueLight light) {
        this.bridge = bridge;
        this.lightPosition = light.getPosition();
        this.lightUniqueId = light.getUniqueid();
    }

    public HueStateConfig(Bridge bridge, String lightPosition, String lightUniqueId) {
        this.bridge = bridge;
        this.lightPosition = lightPosition;
        this.lightUniqueId = lightUniqueId;
    }

    public Bridge getBridge() {
        return bridge;
    }

    public String getLightPosition() {
        return lightPosition;
    }

    public String getLightUniqueId() {
        return lightUniqueId;
    }
}
