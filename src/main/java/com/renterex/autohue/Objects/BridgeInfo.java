/*
 * Gson model of a full bridge state: the config object plus maps of groups, lights, rules, scenes
 * and sensors, each keyed by the JSON object's keys.
 */
package com.renterex.autohue.Objects;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

@Keep
public class BridgeInfo {

    @SerializedName("config")
    @Expose
    HueBridgeConfig config;
    /**
     * A key missing from the response leaves its map null, not empty, so callers should check
     * before iterating. The fields are package-private, so code in this package can set them
     * directly.
     */
    @SerializedName("groups")
    @Expose
    Map<String, HueGroup> groups;
    @SerializedName("lights")
    @Expose
    Map<String, HueLight> lights;
    @SerializedName("rules")
    @Expose
    Map<String, HueRule> rules;
    @SerializedName("scenes")
    @Expose
    Map<String, HueScene> scenes;
    @SerializedName("sensors")
    @Expose
    Map<String, HueSensor> sensors;

    /**
     * 
     * @return
     *     The config
     */
    public HueBridgeConfig getConfig() {
        return config;
    }

    /**
     * 
     * @return
     *     The groups
     */
    public Map<String, HueGroup> getGroups() {
        return groups;
    }

    /**
     * 
     * @return
     *     The lights
     */
    public Map<String, HueLight> getLights() {
        return lights;
    }

    /**
     * 
     * @return
     *     The rules
     */
    public Map<String, HueRule> getRules() {
        return rules;
    }

    /**
     * 
     * @return
     *     The scenes
     */
    public Map<String, HueScene> getScenes() {
        return scenes;
    }

    /**
     * 
     * @return
     *     The sensors
     */
    public Map<String, HueSensor> getSensors() {
        return sensors;
    }
}
