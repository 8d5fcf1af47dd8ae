/*
 * Starts the LIFX pulse effect on the lights matched by selector by posting the Gson form of the
 * config to the v1beta1 /lights/<selector>/effects/pulse path. applyDefaults, called from the
 * constructor, fills in empty effect fields. Unlike the breathe and colour tasks it sets no fields
 * to null, so every config field that Gson writes out is sent. An IOException or a non-success
 * status yields false.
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

public class LifxPulseTask extends LifxAsyncTask {

    private static final String TAG = LifxPulseTask.class.getSimpleName();

    public LifxPulseTask(Context context, Intent intent, LifxConfig config, String selector) {
        super(context, intent, config, selector);
        applyDefaults();
    }

    protected Boolean runRequest(Void... params) {
        try {
            sendPulse(selector);
        } catch (IOException e) {
            // Unlike the other LIFX tasks, a failure here is not logged and only yields false.
            return false;
        }
        return true;
    }

    public void sendPulse(String light_id) throws IOException {
        Headers headers = buildHeaders();
        String body = getGson().toJson(config);
        RequestBody rqbody = RequestBody.create(Constants.JSON, body);
        Request request = new Request.Builder()
                .headers(headers)
                .url(String.format(Constants.LIFX_API_BASE + "/v1beta1/lights/%s/effects/pulse", light_id))
                .post(rqbody)
                .build();
        Response response = NetworkUtils.getClient().newCall(request).execute();
        Log.d(TAG, "Body: " + body + "\nURL: " + String.format("https://api.lifx.com/v1beta1/lights/%s/effects/pulse", light_id) + "\nResponse: " + response.body().string());
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
    }

    public void applyDefaults() {
        //Check Fields
        config.period = config.period.length() == 0 ? "1.0" : config.period;
        config.cycles = config.cycles.length() == 0 ? "1.0" : config.cycles;
        config.dutyCycle = config.dutyCycle.length() == 0 ? "0.5" : config.dutyCycle;
        config.persist = config.persist.length() == 0 ? "false" : config.persist;
        // period, cycles, dutyCycle, persist and power must be non-null. Empty values become
        // "1.0", "1.0", "0.5", "false" and "true" respectively. Here power defaults to the string
        // "true", not "on".
        config.power = config.power.length() == 0 ? "true" : config.power;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return runRequest(params);
    }
}
