/*
 * Describes one sensor as read from JSON. The name, type and identifier strings map directly,
 * while state and config stay as open maps, so sensors with different keys share this one class.
 * Only getters exist, so Gson's reflective filling is the only way values are set.
 */
package com.renterex.autohue.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 Hue Sensor object
 ************************************/
public class HueSensor {

    /**
     * Values in these maps are untyped. Under Gson's default handling, numbers come back as Double
     * and nested objects as maps, so callers cast each value by key.
     */
    @Expose
    @SerializedName("state")
    private Map<String, Object> state;
    @Expose
    @SerializedName("config")
    private Map<String, Object> config;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("modelid")
    private String modelid;
    @Expose
    @SerializedName("manufacturername")
    private String manufacturername;
    @Expose
    @SerializedName("swversion")
    private String swversion;
    @Expose
    @SerializedName("uniqueid")
    private String uniqueid;

    public Map<String, Object> getState() {
        return state;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getManufacturername() {
        return manufacturername;
    }

    public String getSwversion() {
        return swversion;
    }

    public String getUniqueid() {
        return uniqueid;
    }

    public String getModelid() {
        return modelid;
    }
}
