/*
 * Base for the LIFX cloud tasks. It holds the Tasker context and intent, the LifxConfig and the
 * selector, and gives subclasses an authorization header plus the shared HTTP client and Gson from
 * NetworkUtils. Subclasses make the request in doInBackground and return a Boolean. onPostExecute
 * passes that value to notifyResult, which turns it into a Tasker result code.
 */
package com.renterex.autohue.hue.lifx;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.renterex.autohue.Objects.LifxConfig;
import com.renterex.autohue.Tasker.TaskerHelper;
import com.renterex.autohue.util.LifxTokenStore;
import com.renterex.autohue.util.NetworkUtils;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;

public abstract class LifxAsyncTask extends AsyncTask<Void, Void, Boolean> {

    Intent intent;

    Context context;

    public LifxConfig config;
    public String selector;

    public LifxAsyncTask(Context context, Intent intent, LifxConfig config, String selector) {
        this.context = context;
        this.intent = intent;
        this.config = config;
        this.selector = selector;
    }

    /**
     * The Authorization token is read from LifxTokenStore on every call. Subclasses pass the
     * selector field as the path id.
     */
    private String getToken() {
        return LifxTokenStore.getLifxToken(context);
    }

    /**
     * Authorization carries "Bearer " followed by the stored token. Using set rather than add
     * keeps a single Content-Type value.
     */
    Headers buildHeaders() {
        return new Headers.Builder()
                .add("Authorization", "Bearer " + getToken())
                .set("Content-Type", "application/json")
                .build();
    }

    /**
     * Nothing is reported when context or intent is missing, as for a task not started by Tasker,
     * or when the result is null.
     */
    protected void notifyResult(Boolean success) {
        super.onPostExecute(success);
        if(context != null && intent != null && success != null) {
            // -1 reports success to Tasker, 2 a failure
            if (success) {
                TaskerHelper.TaskerResult.setResult(context, intent, -1, new Bundle());
            } else {
                TaskerHelper.TaskerResult.setResult(context, intent, 2, new Bundle());
            }
        }
    }

    public OkHttpClient getHttpClient() {
        return NetworkUtils.getClient();
    }

    public com.google.gson.Gson getGson() {
        return NetworkUtils.getGson();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        notifyResult(success);
    }
}
