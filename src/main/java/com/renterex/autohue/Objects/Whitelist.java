/*
 * Records one whitelist entry's name and two date strings, kept as raw text with no parsing.
 */
package com.renterex.autohue.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Whitelist {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("last use date")
    private String lastUseDate;
    @Expose
    @SerializedName("create date")
    private String createDate;

    public String getCreateDate() {
        return createDate;
    }

    public String getLastUseDate() {
        return lastUseDate;
    }

    public String getName() {
        return name;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setLastUseDate(String lastUseDate) {
        this.lastUseDate = lastUseDate;
    }

    public void setName(String name) {
        this.name = name;
    }

}
