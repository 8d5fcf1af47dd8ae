/*
 * A read-only view of one rule from JSON. Gson fills the fields by reflection, and the class
 * offers only getters, so values change only by deserializing again. Boxed types such as Boolean
 * and Integer stay null when the JSON omits their key.
 */
package com.renterex.autohue.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class HueRule {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("lasttriggered")
    private String lasttriggered;
    @Expose
    @SerializedName("recycle")
    private Boolean recycle;
    @Expose
    @SerializedName("timestriggered")
    private Integer timestriggered;
    @Expose
    @SerializedName("owner")
    private String owner;
    @Expose
    @SerializedName("status")
    private String status;
    /**
     * Conditions and actions keep each entry as an untyped map, so any keys fit. Under Gson's
     * default handling, nested objects become maps, arrays become lists and JSON numbers become
     * Double, so callers must cast each value by key.
     */
    @Expose
    @SerializedName("conditions")
    private List<Map<String, Object>> conditions = null;
    @Expose
    @SerializedName("actions")
    private List<Map<String, Object>> actions = null;
    @Expose
    @SerializedName("created")
    private String created;

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The lasttriggered
     */
    public String getLasttriggered() {
        return lasttriggered;
    }

    /**
     * @return The recycle
     */
    public Boolean getRecycle() {
        return recycle;
    }

    /**
     * @return The timestriggered
     */
    public Integer getTimestriggered() {
        return timestriggered;
    }

    /**
     * @return The owner
     */
    public String getOwner() {
        return owner;
    }

    /**
     * @return The status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return The conditions
     */
    public List<Map<String, Object>> getConditions() {
        // Returns the stored list itself, so edits by the caller change this rule.
        return conditions;
    }

    /**
     * @return The actions
     */
    public List<Map<String, Object>> getActions() {
        return actions;
    }

    /**
     * @return The created
     */
    public String getCreated() {
        return created;
    }

}
