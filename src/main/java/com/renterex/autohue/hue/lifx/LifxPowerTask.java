/*
 * Switches the lights matched by selector on or off with a PUT to /v1/lights/<selector>/state. The
 * constructor normalises config.power and config.duration through applyDefaults, and sendPower
 * writes just those two values into a hand-built JSON body. An IOException or a non-success status
 * makes runRequest return false.
 */
package com.renterex.autohue.hue.lifx;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renterex.autohue.Objects.Constants;
import com.renterex.autohue.Objects.LifxConfig;
import com.renterex.autohue.util.NetworkUtils;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class LifxPowerTask extends LifxAsyncTask {

    private static final String TAG = LifxPowerTask.class.getSimpleName();

    public LifxPowerTask(Context context, Intent i, LifxConfig config, String selector) {
        super(context, i, config, selector);
        applyDefaults();
    }

    protected Boolean runRequest(Void... params) {
        try {
            sendPower(selector);
        } catch (IOException e) {
            Log.e(TAG, "Failed to set lifx power");
            return false;
        }
        return true;
    }

    void sendPower(String light_id) throws IOException {
        Headers headers = buildHeaders();
        // With power "off" and duration "2" the body is {"power":"off", "duration":"2"}. Both
        // values are sent as quoted strings.
        String body = "{\"power\":\"" + config.power + "\", " + "\"duration\":\"" + config.duration + "\"}";
        RequestBody rqbody = RequestBody.create(Constants.JSON, body);
        Request request = new Request.Builder()
                .headers(headers)
                .url(String.format(Constants.LIFX_API_BASE + "/v1/lights/%s/state", light_id))
                .put(rqbody)
                .build();
        Response response = NetworkUtils.getClient().newCall(request).execute();
        Log.d(TAG, "Body: " + body + "\nURL: " + String.format("https://api.lifx.com/v1/lights/%s/state", light_id) + "\nResponse: " + response.body().string());
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return runRequest(params);
    }

    /**
     * power and duration must be non-null. "on" and "off" are kept and "false" becomes "off".
     * Every other value, including "true" and "", becomes "on". An empty duration becomes "1.0".
     */
    public void applyDefaults() {
        //Check Fields
        if (!config.power.equals("on") && !config.power.equals("off")) {
            config.power = config.power.equals("false") ? "off" : "on";
        }
        config.duration = config.duration.length() == 0 ? "1.0" : config.duration;
    }
}
