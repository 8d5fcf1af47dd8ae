/*
 * Holds one bridge record used both for Gson parsing of network responses and for greenDAO storage
 * through BridgeDao, which fills it through the four-argument constructor or the setters and reads
 * it back through the getters. Equality and hashing rest only on ipAddress and secret, so two
 * records with different database ids can still be equal.
 */
package com.renterex.autohue.db;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Bridge {
    /**
     * Gson reads the JSON key "dbId" into this field, while the JSON key "id" goes to bridgeId; as
     * the table key it stays null until BridgeDao stores the inserted row id.
     */
    @SerializedName("dbId")
    private Long id;

    @SerializedName("internalipaddress")
    private String ipAddress;

    @SerializedName("secret")
    private String secret;

    @SerializedName("id")
    private String bridgeId;

    public Bridge() {
    }

    /**
     * Leaves the database id null, so inserting this object lets the table assign the key.
     */
    public Bridge(String internalipaddress, String secret, String id) {
        this.ipAddress = internalipaddress;
        this.secret = secret;
        this.bridgeId = id;
    }

    public Bridge(Long id, String ipAddress, String secret, String bridgeId) {
        this.id = id;
        this.ipAddress = ipAddress;
        this.secret = secret;
        this.bridgeId = bridgeId;
    }

    public String getBridgeId() {
        return bridgeId;
    }

    public Long getId() {
        return id;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getSecret() {
        return secret;
    }

    public void setBridgeId(String bridgeId) {
        this.bridgeId = bridgeId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Bridge bridge = (Bridge) o;

        // Both ids are ignored, and ipAddress and secret on this object must be non-null because
        // they are dereferenced directly; hashCode below has the same precondition.
        return ipAddress.equals(bridge.ipAddress) && secret.equals(bridge.secret);

    }

    @Override
    public int hashCode() {
        int result = ipAddress.hashCode();
        result = 31 * result + secret.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Bridge{" +
                "id=" + id +
                ", ipAddress='" + ipAddress + '\'' +
                ", secret='" + secret + '\'' +
                '}';
    }
}
