/*
 * Parses one bridge reply holding an error part, a success part, or both, and decides from them
 * whether authorization succeeded.
 */
package com.renterex.autohue.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response message from bridge, contains error or success. Success contains bridge user name.
 */
public class AuthorizationResponse {

    @SerializedName("error")
    @Expose
    private AuthorizationError error;

    @SerializedName("success")
    @Expose
    private com.renterex.autohue.hue.AuthorizeUserAsyncTask.SuccessData success;

    public AuthorizationError getError() {
        return error;
    }

    public com.renterex.autohue.hue.AuthorizeUserAsyncTask.SuccessData getSuccess() {
        return success;
    }

    /**
     * True only when no error is present and success carries a non-empty username. A reply whose
     * success has username "" gives false, as does any reply that has both parts.
     */
    public boolean isAuthorized() {
        return error == null && success != null && success.getUsername() != null && success.getUsername().length() > 0;
    }

    @Override
    public String toString() {
        return "AuthorizationResponse{" +
                "error=" + error +
                ", success=" + success +
                '}';
    }
}
