/*
 * Holds one LIFX light as read from JSON, with nested colour, group and location objects. Only
 * seconds_since_seen and last_seen need @SerializedName, because their JSON keys differ from the
 * field names. Identity rests on id and uuid alone, so equals and hashCode compare and hash
 * instances by light, whatever their other fields hold.
 */
package com.renterex.autohue.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LifxState {
    @Expose
    private String id;
    @Expose
    private String uuid;
    @Expose
    private Boolean connected;
    @Expose
    private String label;
    @Expose
    private LifxColor color;
    @Expose
    private Float brightness;
    @Expose
    private String power;
    @Expose
    private LifxGroup group;
    @Expose
    private LifxGroup location;
    @Expose
    @SerializedName("seconds_since_seen")
    private Double secondsSinceSeen;
    @Expose
    @SerializedName("last_seen")
    private String lastSeen;

    @Override
    public boolean equals(Object o) {
        // Both objects must be of exactly the same class, so a subclass instance never equals a
        // LifxState.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LifxState lifxState = (LifxState) o;

        // Only id and uuid are compared, and a null matches only a null. Two states with the same
        // id and uuid but brightness 0.2 and 0.8 are equal, so a HashSet keeps only the first.
        if (id != null ? !id.equals(lifxState.id) : lifxState.id != null) return false;
        return uuid != null ? uuid.equals(lifxState.uuid) : lifxState.uuid == null;

    }

    @Override
    public int hashCode() {
        // Hashes only id and uuid to match equals, counting null as 0. For example, a null id and
        // a null uuid give 31 * 0 + 0 = 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
        return result;
    }

    public Float getBrightness() {
        return brightness;
    }

    public LifxColor getColor() {
        return color;
    }

    public Boolean getConnected() {
        return connected;
    }

    public LifxGroup getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public LifxGroup getLocation() {
        return location;
    }

    public String getPower() {
        return power;
    }

    public Double getSecondsSinceSeen() {
        return secondsSinceSeen;
    }

    public String getUuid() {
        return uuid;
    }

    public void setBrightness(Float brightness) {
        this.brightness = brightness;
    }

    public void setColor(LifxColor color) {
        this.color = color;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    public void setGroup(LifxGroup group) {
        this.group = group;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setLocation(LifxGroup location) {
        this.location = location;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setSecondsSinceSeen(Double secondsSinceSeen) {
        this.secondsSinceSeen = secondsSinceSeen;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
