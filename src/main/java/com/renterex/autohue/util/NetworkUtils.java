/*
 * Shared networking helpers: one lazily built HTTP client with fixed timeouts, JSON request
 * bodies, opening web pages in a Custom Tab or browser, null-safe closing of response bodies, and
 * access to the application's Gson.
 */
package com.renterex.autohue.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;

import com.renterex.autohue.AutoHueApplication;
import com.renterex.autohue.R;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class NetworkUtils {
    public static OkHttpClient client = null;

    /**
     * The class lock makes sure only one client is created even when threads call this at once;
     * later calls reuse it.
     */
    public synchronized static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();

            // Connections give up after 5 seconds, and writes or reads stall for at most 7 seconds
            // each.
            client.setConnectTimeout(5, TimeUnit.SECONDS);
            client.setWriteTimeout(7, TimeUnit.SECONDS);
            client.setReadTimeout(7, TimeUnit.SECONDS);
        }
        return client;
    }

    public static RequestBody jsonBody(String json) {
        // With no charset in the media type, OkHttp encodes the string as UTF-8 and adds that
        // charset to the header.
        return RequestBody.create(MediaType.parse("application/json"), json);
    }


    public static void openUrl(Context context, String url) {
        // Custom Tabs are used from API 15, themed with the app's primary colours; older devices
        // get a plain view intent handled by any browser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
            builder.setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));

            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);
        }
    }

    /**
     * Closes the ResponseBody if it is not null.
     */
    public static void closeBody(ResponseBody body) {
        if (body != null) {
            body.close();
        }
    }

    public synchronized static com.google.gson.Gson getGson() {
        return AutoHueApplication.getGson();
    }
}
