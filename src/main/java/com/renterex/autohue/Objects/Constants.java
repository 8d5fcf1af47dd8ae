package com.renterex.autohue.Objects;

import android.content.Context;

import com.renterex.autohue.hue.AuthorizeUserAsyncTask;
import com.renterex.autohue.util.NetworkUtils;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.MediaType;

public final class Constants {
    private Constants() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }
    public static final String LOG_TAG = "AutoHue";
    public static final String HUE_API_USERNAME = "autohueuser";
    public static final boolean IS_LOGGABLE = false;
    public static final boolean IS_CORRECT_THREAD_CHECKING_ENABLED = false;
    public static final boolean IS_PARAMETER_CHECKING_ENABLED = false;

    // Magic numbers for groups
    public static int ALL_LIGHTS_GROUP = -99;
    public static int CUSTOM_LIGHTS_GROUP = -100;

    // Host settings: read once from system properties, today's hosts by default
    public static final String LIFX_API_BASE = System.getProperty("autohue.lifx.api", "https://api.lifx.com");
    public static final String HUE_DISCOVERY_BASE = System.getProperty("autohue.hue.discovery", "https://www.meethue.com/api/");

    // Constants for HTTP requests
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType WWW_FORM = MediaType.parse("application/x-www-form-urlencoded");

    public static int getVersionCode(Context context)
    {
        // An UnsupportedOperationException from the package manager yields 1. Any other exception,
        // including a missing package, is rethrown wrapped in RuntimeException.
        int v = 1;
        try {
            v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }catch(UnsupportedOperationException e){
            v = 1;
        }catch(Exception e){ // For everything else
            throw new RuntimeException(e);
        }
        return v;
    }

    /**
     * Checks if the json received from the hue bridge seems to contain an authorization error.
     *
     * @param json Json response from hue bridge, presumably in response to an action
     * @return True if it doesn't seem to have authorization error, false if it does have one
     */
    public static boolean isAuthorized(String json) {
        // Returns false when the parsed error reports unauthorized, or when the raw text contains
        // "unauthorized user". That phrase search is case-sensitive. A parse failure, caught as JsonParseException,
        // falls back to the phrase search alone. A null json makes contains throw.
        try {
            // try to find error response in json response
            AuthorizeUserAsyncTask.ErrorResponse response = NetworkUtils.getGson()
                    .fromJson(json, AuthorizeUserAsyncTask.ErrorResponse.class);

            if (response != null && response.getError() != null && response.getError().getDescription() != null
                    && response.isUnauthorized()) {
                return false; // json might be an authorization error response
            }

        } catch (JsonParseException e) {
            // malformed json, try to find phrase 'unauthorized user' in json response
            return !json.contains("unauthorized user");
        }

        // no error response found, still look for the phrase 'unauthorized user'
        return !json.contains("unauthorized user");
    }
}
