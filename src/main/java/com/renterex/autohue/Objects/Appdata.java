package com.renterex.autohue.Objects;

import com.google.gson.annotations.SerializedName;

/**
 * POJO holding app data and its version.
 *
 */
public class Appdata {

    /**
     * Maps the JSON keys "data" and "version". The version is a boxed Long, so it is null when the
     * key is absent.
     */
    @SerializedName("data")
    private String mData;
    @SerializedName("version")
    private Long mVersion;

    /**
     * 
     * @return
     *     The mData
     */
    public String getData() {
        return mData;
    }

    /**
     * 
     * @return
     *     The version
     */
    public Long getVersion() {
        return mVersion;
    }

    /**
     * 
     * @param data
     *     The mData
     */
    public void setData(String data) {
        this.mData = data;
    }

    /**
     * 
     * @param version
     *     The version
     */
    public void setVersion(Long version) {
        this.mVersion = version;
    }

}
