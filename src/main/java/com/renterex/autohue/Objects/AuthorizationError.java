/*
 * Gson model of the error object in a bridge response: the type, address and description keys map
 * to the fields below, and toString prints all three.
 */
package com.renterex.autohue.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Authorization error part of a bridge response
 */

public class AuthorizationError {

   /**
    * Boxed types leave a key that is missing from the JSON as null rather than a default such as
    * 0.
    */
   @SerializedName("type")
   @Expose
   private Integer type;

   @SerializedName("address")
   @Expose
   private String address;

   @SerializedName("description")
   @Expose
   private String description;

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public Integer getType() {
        return type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Example: type 1 with no address prints type=1, address='null', because string concatenation
     * writes null as text.
     */
    @Override
    public String toString() {
        return "AuthorizationError{" +
                "type=" + type +
                ", address='" + address + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
