/*
 * Sends one Hue alert "select" to a single light with a PUT to the bridge's
 * /api/<username>/lights/<id>/state endpoint, using the username fixed at construction.
 * doInBackground passes its parameters unchanged to blink.
 */
package com.renterex.autohue.hue;

import android.os.AsyncTask;

import com.renterex.autohue.util.NetworkUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

public class BlinkLightAsyncTask extends AsyncTask<String, Void, Void> {

    public final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    OkHttpClient client = NetworkUtils.getClient();

    private String username;

    public BlinkLightAsyncTask(String username) {
        this.username = username;
    }

    /**
     * params[0] is the bridge IP and params[1] the light id. One alert select is sent. The
     * response is closed unread, and a failed call is only logged.
     */
    protected Void blink(String... params) {
        String bridgeIp = params[0];
        String lightId = params[1];

        String command = "{\"alert\": \"select\"}";

        RequestBody body = RequestBody.create(JSON, command);
        Request request = new Request.Builder()
                .url("http://" + bridgeIp + "/api/" + username + "/lights/" + lightId + "/state")
                .put(body)
                .build();

        try {
            // execute blocks, so this must stay off the main thread. Closing the body releases the
            // connection so the shared client can reuse it.
            client.newCall(request).execute().body().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Void doInBackground(String... params) {
        return blink(params);
    }
}
