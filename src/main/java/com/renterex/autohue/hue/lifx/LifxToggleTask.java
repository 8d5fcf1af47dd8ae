package com.renterex.autohue.hue.lifx;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renterex.autohue.Objects.LifxConfig;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class LifxToggleTask extends LifxAsyncTask {

    private static String TAG = LifxToggleTask.class.getSimpleName();

    /**
     * The config is never read. The request depends only on the stored token and the selector.
     */
    public LifxToggleTask(Context context, Intent intent, LifxConfig config, String selector) {
        super(context, intent, config, selector);
    }

    protected Boolean runRequest(Void... params) {
        try {
            sendToggle(selector);
        } catch (IOException e) {
            Log.e(TAG, "Failed to toggle light: " + selector);
            return false;
        }
        return true;
    }

    /**
     * The body is empty, so the light's new state depends only on its state when the request
     * arrives.
     */
    void sendToggle(String light_id) throws IOException {
        Headers headers = buildHeaders();
        Request request = new Request.Builder()
                .headers(headers)
                .url(String.format(com.renterex.autohue.Objects.Constants.LIFX_API_BASE + "/v1/lights/%s/toggle", light_id))
                .post(RequestBody.create(null, new byte[0]))
                .build();
        // The response is read only for logging. An error status is thrown as an IOException,
        // which counts as failure.
        Response response = getHttpClient().newCall(request).execute();
        Log.d(TAG, "Body: " + null + "\nURL: " + String.format("https://api.lifx.com/v1/lights/%s/toggle", light_id) + "\nResponse: " + response.body().string());
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return runRequest(params);
    }
}
