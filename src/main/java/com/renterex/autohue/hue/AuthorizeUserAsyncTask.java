/*
 * Registers this app as a user on a Hue bridge by posting a devicetype payload to the bridge's
 * /api endpoint up to five times, five seconds apart, while someone presses the bridge's link
 * button. doInBackground passes the bridge IP to authorize. authorize stores the IP in bridgeIp so
 * that handleAuthResponse can save the returned username under it with HueUtils. Gson parses each
 * reply into SuccessResponse or ErrorResponse arrays. The result goes to AuthorizeUserCallback:
 * onAuthorized for a username or for retries used up, and onAborted for cancellation, interruption
 * or a bridge that gave no usable reply.
 */
package com.renterex.autohue.hue;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renterex.autohue.util.HueUtils;
import com.renterex.autohue.util.NetworkUtils;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * This AsyncTask will do X POST requests to authorize a user.
 * The link button on the bridge has to be pressed, so the amount of retries are limited.
 */
public class AuthorizeUserAsyncTask extends AsyncTask<String, Void, Void> {

    /**
     * Shared client from NetworkUtils. post calls it synchronously, so it may only be used off the
     * main thread, as doInBackground provides.
     */
    private OkHttpClient client = NetworkUtils.getClient();
    public final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    private AuthorizeUserCallback listener;
    private String bridgeIp;
    private Context context;

    public AuthorizeUserAsyncTask(Context context, AuthorizeUserCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the raw response body, or null when the call throws IOException, and authorize
     * treats null as an unreachable bridge. noStore keeps the reply to this POST out of any HTTP
     * cache, so each retry reads a fresh answer.
     */
    private String post(String url, String json) {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .cacheControl(new CacheControl.Builder().noStore().build())
                .url(url)
                .post(body)
                .build();
        String jsonResponse = null;
        try {
            Response response = client.newCall(request).execute();
            jsonResponse = response.body().string();
        } catch (IOException e) {
        }
        return jsonResponse;
    }

    /**
     * Parses the reply as a Hue error array and returns true when the first entry has type 101, as
     * in [{"error":{"type":101,...}}]. A reply Gson cannot parse gives false. A parsed reply whose
     * first entry has no type-101 error falls back to a search for the text "link button not
     * pressed". A success array parses here with a null error, so it reaches that text search.
     */
    public static boolean isLinkButtonNotPressed(String response) {
        try {
            ErrorResponse[] errorResponses = NetworkUtils.getGson().fromJson(response, ErrorResponse[].class);

            //If this supposed error is not an error, return false
            if (errorResponses == null || errorResponses.length == 0)
                return false;

            if (errorResponses[0].getError() != null && errorResponses[0].getError().getType() == 101)
                return true;
        } catch (JsonParseException e) {
            return false;
        }
        return response.contains("link button not pressed");
    }

    /**
     * Blocks on HTTP and sleeps, so it must run on a background thread. Each of up to five rounds
     * checks for cancellation, posts, and then either stops on success or on an unreachable
     * bridge, or waits five seconds. The link button therefore has to be pressed within roughly
     * the first 20 seconds.
     */
    protected Void authorize(String... params) {
        bridgeIp = params[0];

        //This will create a user in the Hue bridge, the link button should be pressed!
        for (int i = 0; i < 5; i++) {
            if (isCancelled()) {
                listener.onAborted(true);
                return null;
            }

            String response = post("http://" + bridgeIp + "/api", "{\"devicetype\":\"autohue#android\"}");

            //IF the response is null or [] the bridge is not reachable (or not a Hue bridge).
            if (response == null || response.equals("[]")) {
                if (listener != null) listener.onAborted(false);
                return null;
            }

            //If we got a username:
            if (handleAuthResponse(response)) {
                listener.onAuthorized(true);
                return null;
            } else if (isLinkButtonNotPressed(response)) {
                //If the response contains unauth, it's safe to assume the link button is not pressed:
                Log.i("AuthorizeUserAsyncTask", "Link button should be pressed");
            }

            // The wait also runs after the fifth failed try, before failure is reported. An
            // interrupt, such as the one cancel(true) sends, is reported as a user abort.
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                listener.onAborted(true);
                return null;
            }
        }

        // Reached only when none of the five tries produced a username or an unreachable-bridge
        // reply.
        listener.onAuthorized(false);
        return null;
    }

    /**
     * Returns true only when the first entry carries a non-empty username, and as a side effect
     * saves that name with HueUtils for bridgeIp, so bridgeIp must already be set. For example,
     * [{"success":{"username":"abc"}}] saves "abc" and returns true. An error array parses with a
     * null success and returns false.
     */
    public boolean handleAuthResponse(String response) {
        try {
            SuccessResponse[] successResponses = NetworkUtils.getGson().fromJson(response, SuccessResponse[].class);

            //If the bridge answered with an empty array or an unauthorized user, do nothing
            if (successResponses == null || successResponses.length == 0)
                return false;

            if (successResponses[0].getSuccess() == null || successResponses[0].getSuccess().getUsername().equals(""))
                return false;

            String username = successResponses[0].getSuccess().getUsername();

            HueUtils.saveUsername(context, bridgeIp, username);
        } catch (JsonParseException ex) {
            return false;
        }

        return true;
    }

    @Override
    protected Void doInBackground(String... params) {
        return authorize(params);
    }

    public interface AuthorizeUserCallback {
        void onAuthorized(boolean success);

        void onAborted(boolean userCancelled);
    }

    /**
     * Gson target for one element of a success reply, shaped like {"success":{"username":...}}.
     */
    public class SuccessResponse {
        @Expose
        @SerializedName("success")
        private SuccessData success;

        public SuccessData getSuccess() {
            return success;
        }
    }

    public class SuccessData {
        @Expose
        @SerializedName("username")
        private String username;

        public String getUsername() {
            return username;
        }
    }

    /**
     * Gson target for one element of an error reply, shaped like
     * {"error":{"type":...,"address":...,"description":...}}.
     */
    public class ErrorResponse {
        @Expose
        @SerializedName("error")
        private AuthorizationError error;

        public AuthorizationError getError() {
            return error;
        }

        public boolean isUnauthorized() {
            return error.getDescription().equals("unauthorized user");
        }

        @Override
        public String toString() {
            return error != null ? error.toString() : "AuthorizationError=null";
        }
    }

    public class AuthorizationError {
        @Expose
        @SerializedName("type")
        private int type;

        @Expose
        @SerializedName("address")
        private String address;

        @Expose
        @SerializedName("description")
        private String description;

        public String getDescription() {
            return description;
        }

        public int getType() {
            return type;
        }

        @Override
        public String toString() {
            return "AuthorizationError{" +
                    "address='" + address + '\'' +
                    ", description='" + description + '\'' +
                    ", type=" + type +
                    '}';
        }
    }
}
