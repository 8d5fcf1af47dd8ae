/*
 * Sets the brightness of the lights matched by selector with a PUT to /v1/lights/<selector>/state.
 * The body is built by hand with only the brightness field, quoted as a string, and no defaults
 * are applied. Brightness "0.5" gives {"brightness":"0.5"}, and a null brightness is sent as the
 * text "null". A failed call or a non-success status makes runRequest return false.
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

public class LifxBrightnessTask extends LifxAsyncTask {

    private static final String TAG = LifxBrightnessTask.class.getSimpleName();

    public LifxBrightnessTask(Context context, Intent i, LifxConfig config, String selector) {
        super(context, i, config, selector);
    }

    protected Boolean runRequest(Void... params) {
        try {
            sendBrightness(selector);
        } catch (IOException e) {
            Log.e(TAG, "Failed to set lifx power");
            return false;
        }
        return true;
    }

    void sendBrightness(String light_id) throws IOException {
        Headers headers = buildHeaders();
        String body = "{\"brightness\":\"" + config.brightness + "\"}";
        RequestBody rqbody = RequestBody.create(Constants.JSON, body);
        Request request = new Request.Builder()
                .headers(headers)
                .url(String.format(Constants.LIFX_API_BASE + "/v1/lights/%s/state", light_id))
                .put(rqbody)
                .build();
        // Same shared client that getHttpClient returns. The call blocks, so it belongs off the
        // main thread.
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
}
