/*
 * Starts the LIFX breathe effect on the lights matched by selector. The constructor rewrites the
 * caller's LifxConfig through applyDefaults before any request. runRequest then posts the whole
 * config as Gson JSON to /v1/lights/<selector>/effects/breathe. Any IOException becomes a false
 * result, including the one thrown for a non-success HTTP status, and LifxAsyncTask reports false
 * to Tasker as a failure.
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

public class LifxBreatheTask extends LifxAsyncTask {

    private static final String TAG = LifxBreatheTask.class.getSimpleName();

    public LifxBreatheTask(Context context, Intent intent, LifxConfig config, String selector) {
        super(context, intent, config, selector);
        applyDefaults();
    }

    protected Boolean runRequest(Void... params) {
        try {
            sendBreathe(selector);
        } catch (IOException e) {
            Log.e(TAG, "Failed to set lifx to breathe");
            return false;
        }
        return true;
    }

    public void sendBreathe(String light_id) throws IOException {
        //Create, parse and format the body
        Headers headers = buildHeaders();
        // Fields that applyDefaults set to null are left out of this JSON unless the NetworkUtils
        // Gson is configured to serialize nulls.
        String body = getGson().toJson(config);
        RequestBody rqbody = RequestBody.create(Constants.JSON, body);
        Request request = new Request.Builder()
                .headers(headers)
                .url(String.format(Constants.LIFX_API_BASE + "/v1/lights/%s/effects/breathe", light_id))
                .post(rqbody)
                .build();
        Response response = getHttpClient().newCall(request).execute();
        // The body is read only for logging. An error status is thrown as an IOException, so
        // runRequest returns false.
        Log.d(TAG, "Body: " + body + "\nURL: " + String.format("https://api.lifx.com/v1/lights/%s/effects/breathe", light_id) + "\nResponse: " + response.body().string());
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
    }

    /**
     * period, cycles, peak and persist must be non-null, because length() is called on each of
     * them. An empty string gets a default: period "" becomes "1.0", while a peak of "0.8" is
     * kept. power_on is "false" only when power is exactly "off", and a null power gives "true".
     */
    public void applyDefaults() {
        //Check Fields
        config.period = config.period.length() == 0 ? "1.0" : config.period;
        config.cycles = config.cycles.length() == 0 ? "1.0" : config.cycles;
        config.peak = config.peak.length() == 0 ? "0.5" : config.peak;
        config.persist = config.persist.length() == 0 ? "false" : config.persist;

        if("off".equals(config.power)) {
            config.power_on = "false";
        } else {
            config.power_on = "true";
        }

        //Clear irrelevant Fields
        config.power = null;
        config.duration = null;
        config.dutyCycle = null;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return runRequest(params);
    }
}
