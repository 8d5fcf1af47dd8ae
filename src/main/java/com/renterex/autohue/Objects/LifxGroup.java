package com.renterex.autohue.Objects;

import com.google.gson.annotations.Expose;

/**
 * LIFX group or location of a light: {"id", "name"}. Equality looks at id and name.
 */
public class LifxGroup {
    @Expose
    private String id;
    @Expose
    private String name;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LifxGroup lifxGroup = (LifxGroup) o;

        if (id != null ? !id.equals(lifxGroup.id) : lifxGroup.id != null) return false;
        return name != null ? name.equals(lifxGroup.name) : lifxGroup.name == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
