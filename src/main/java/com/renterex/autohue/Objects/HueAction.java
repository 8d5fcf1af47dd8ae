package com.renterex.autohue.Objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * POJO class to parse HUE API responses of actions from the bridge.
 *
 */
public class HueAction {

    /**
     * All fields are boxed, so any key absent from the JSON leaves null, and callers must check
     * before unboxing.
     */
    @SerializedName("on")
    private Boolean mOn;
    @SerializedName("bri")
    private Long mBri;
    @SerializedName("hue")
    private Long mHue;
    @SerializedName("sat")
    private Long mSat;
    @SerializedName("xy")
    private List<Double> mXy;
    @SerializedName("ct")
    private Long mCt;
    @SerializedName("alert")
    private String mAlert;
    @SerializedName("effect")
    private String mEffect;
    @SerializedName("colormode")
    private String mColormode;

    /**
     * 
     * @return
     *     The on
     */
    public Boolean getOn() {
        return mOn;
    }

    /**
     * 
     * @return
     *     The bri
     */
    public Long getBri() {
        return mBri;
    }

    /**
     * 
     * @return
     *     The hue
     */
    public Long getHue() {
        return mHue;
    }

    /**
     * 
     * @return
     *     The sat
     */
    public Long getSat() {
        return mSat;
    }

    /**
     * 
     * @return
     *     The xy
     */
    public List<Double> getXy() {
        return mXy;
    }

    /**
     * 
     * @return
     *     The ct
     */
    public Long getCt() {
        return mCt;
    }

    /**
     * 
     * @return
     *     The alert
     */
    public String getAlert() {
        return mAlert;
    }

    /**
     *
     * @return
     *     The effect
     */
    public String getEffect() {
        return mEffect;
    }

    /**
     * 
     * @return
     *     The mColormode
     */
    public String getColormode() {
        return mColormode;
    }

    /**
     * 
     * @param on
     *     The on
     */
    public void setOn(Boolean on) {
        this.mOn = on;
    }

    /**
     * 
     * @param bri
     *     The bri
     */
    public void setBri(Long bri) {
        this.mBri = bri;
    }

    /**
     * 
     * @param hue
     *     The hue
     */
    public void setHue(Long hue) {
        this.mHue = hue;
    }

    /**
     * 
     * @param sat
     *     The sat
     */
    public void setSat(Long sat) {
        this.mSat = sat;
    }

    /**
     * 
     * @param xy
     *     The xy
     */
    public void setXy(List<Double> xy) {
        this.mXy = xy;
    }

    /**
     * 
     * @param ct
     *     The ct
     */
    public void setCt(Long ct) {
        this.mCt = ct;
    }

    /**
     * 
     * @param alert
     *     The alert
     */
    public void setAlert(String alert) {
        this.mAlert = alert;
    }

    /**
     * 
     * @param effect
     *     The effect
     */
    public void setEffect(String effect) {
        this.mEffect = effect;
    }

    /**
     * 
     * @param colormode
     *     The mColormode
     */
    public void setColormode(String colormode) {
        this.mColormode = colormode;
    }

}
