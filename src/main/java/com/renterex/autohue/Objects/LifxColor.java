/*
 * Holds a LIFX colour as hue, saturation and kelvin. The fields use boxed types, so any value the
 * JSON omits stays null.
 */
package com.renterex.autohue.Objects;

import com.google.gson.annotations.Expose;

public class LifxColor {
    @Expose
    private Double hue;
    @Expose
    private Float saturation;
    @Expose
    private Integer kelvin;

    public Double getHue() {
        return hue;
    }

    public Integer getKelvin() {
        return kelvin;
    }

    public Float getSaturation() {
        return saturation;
    }

    public void setHue(Double hue) {
        this.hue = hue;
    }

    public void setKelvin(Integer kelvin) {
        this.kelvin = kelvin;
    }

    public void setSaturation(Float saturation) {
        this.saturation = saturation;
    }
}
