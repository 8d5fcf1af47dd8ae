/*
 * Holds four portal status values read from JSON: three Boolean flags and a communication string.
 * The boxed Booleans stay null when a key is missing, so unboxing them needs a null check first.
 * The setters replace values with no checks.
 */
package com.renterex.autohue.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Portalstate object
 *****************************************/
public class Portalstate {

    @Expose
    @SerializedName("signedon")
    private Boolean signedon;
    @Expose
    @SerializedName("incoming")
    private Boolean incoming;
    @Expose
    @SerializedName("outgoing")
    private Boolean outgoing;
    /**
     * Kept as free text, with no set of allowed values enforced here.
     */
    @Expose
    @SerializedName("communication")
    private String communication;

    public Boolean getSignedon() {
        return signedon;
    }

    public void setSignedon(Boolean signedon) {
        this.signedon = signedon;
    }

    public String getCommunication() {
        return communication;
    }

    public void setCommunication(String communication) {
        this.communication = communication;
    }

    public Boolean getIncoming() {
        return incoming;
    }

    public void setIncoming(Boolean incoming) {
        this.incoming = incoming;
    }

    public Boolean getOutgoing() {
        return outgoing;
    }

    public void setOutgoing(Boolean outgoing) {
        this.outgoing = outgoing;
    }

}
