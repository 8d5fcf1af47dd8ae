/*
 * Holds one light's state, with JSON keys equal to the field names because no @SerializedName is
 * given. Gson keeps each field's starting value when a key is absent, because the no-arg
 * constructor runs the initializers before the fields are filled.
 */
package com.renterex.autohue.Objects;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class HueState {

    @Expose
    private Boolean on = false;
    /**
     * The numeric fields start at -1 rather than null, so unset values read as -1 without a null
     * check. An explicit JSON null still replaces the default with null.
     */
    @Expose
    private Integer bri = -1;
    @Expose
    private Integer hue = -1;
    @Expose
    private Integer sat = -1;
    @Expose
    private String effect = "";
    /**
     * Starts as an empty mutable list. getXy returns this list directly, and setXy stores the
     * given list without copying it.
     */
    @Expose
    private List<Double> xy = new ArrayList<>();
    @Expose
    private Integer ct = -1;
    @Expose
    private String alert = "";
    @Expose
    private String colormode = "";
    @Expose
    private Boolean reachable = false;

    public String getAlert() {
        return alert;
    }

    public Integer getBri() {
        return bri;
    }

    public String getColormode() {
        return colormode;
    }

    public Integer getCt() {
        return ct;
    }

    public String getEffect() {
        return effect;
    }

    public Integer getHue() {
        return hue;
    }

    public Boolean getOn() {
        return on;
    }

    public Boolean getReachable() {
        return reachable;
    }

    public Integer getSat() {
        return sat;
    }

    public List<Double> getXy() {
        return xy;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setBri(Integer bri) {
        this.bri = bri;
    }

    public void setColormode(String colormode) {
        this.colormode = colormode;
    }

    public void setCt(Integer ct) {
        this.ct = ct;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public void setHue(Integer hue) {
        this.hue = hue;
    }

    public void setOn(Boolean on) {
        this.on = on;
    }

    public void setReachable(Boolean reachable) {
        this.reachable = reachable;
    }

    public void setSat(Integer sat) {
        this.sat = sat;
    }

    public void setXy(List<Double> xy) {
        this.xy = xy;
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order and quotes the three text fields. A fresh
        // instance prints on=false, bri=-1 and xy=[].
        return "HueState{" +
                "on=" + on +
                ", bri=" + bri +
                ", hue=" + hue +
                ", sat=" + sat +
                ", effect='" + effect + '\'' +
                ", xy=" + xy +
                ", ct=" + ct +
                ", alert='" + alert + '\'' +
                ", colormode='" + colormode + '\'' +
                ", reachable=" + reachable +
                '}';
    }
}
