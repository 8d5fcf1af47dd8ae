/*
 * Sets the state of the lights matched by selector with a PUT to /v1/lights/<selector>/state,
 * sending the Gson form of the config as the body. The constructor calls applyDefaults, which
 * changes the caller's LifxConfig: it fills in duration and power and sets the brightness and
 * effect fields to null, so only the remaining fields reach the body. An IOException or an error
 * status yields false.
 */
package com.renterex.autohue.hue.lifx;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renterex.autohue.Objects.Constants;
import com.renterex.autohue.Objects.LifxConfig;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class LifxColorTask extends LifxAsyncTask {

    private static final String TAG = LifxColorTask.class.getSimpleName();

    public LifxColorTask(Context context, Intent intent, LifxConfig config, String selector) {
        super(context, intent, config, selector);
        applyDefaults();
    }

    protected Boolean runRequest(Void... params) {
        try {
            sendColor(selector);
        } catch (IOException e) {
            Log.e(TAG, "Failed to set lifx light color");
            return false;
        }
        return true;
    }

    void sendColor(String light_id) throws IOException {
        //Create, parse and format the body
        Headers headers = buildHeaders();
        String body = getGson().toJson(config);
        RequestBody rqbody = RequestBody.create(Constants.JSON, body);
        Request request = new Request.Builder()
                .headers(headers)
                .url(String.format(Constants.LIFX_API_BASE + "/v1/lights/%s/state", light_id))
                .put(rqbody)
                .build();
        Response response = getHttpClient().newCall(request).execute();
        Log.d(TAG, "Body: " + body + "\nURL: " + String.format("https://api.lifx.com/v1/lights/%s/state", light_id) + "\nResponse: " + response.body().string());
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
    }

    /**
     * duration and power must be non-null. An empty duration becomes "1.0" and an empty power
     * becomes "on", so power "" with duration "3" gives "on" and "3". Brightness and the breathe
     * and pulse fields are set to null so that Gson can leave them out.
     */
    public void applyDefaults() {
        //Check Fields
        config.duration = config.duration.length() == 0 ? "1.0" : config.duration;
        config.power = config.power.length() == 0 ? "on" : config.power;

        //Clear irrelevant Fields
        config.brightness = null;
        config.cycles = null;
        config.dutyCycle = null;
        config.from_color = null;
        config.peak = null;
        config.period = null;
        config.persist = null;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return runRequest(params);
    }
}
