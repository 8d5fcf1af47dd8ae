/*
 * Sends one LIFX cloud command for a Tasker action and reports the outcome. The ACTION_EXTRA JSON
 * is parsed into a config, and a null or invalid config is reported as a configuration error with
 * no network call. Otherwise a Retrofit service is built over the application's HTTP client, and a
 * bundle describing the command is prepared. The config's mode then picks one of four endpoints,
 * each called with a bearer token, a selector and the config's JSON as the body. The request runs
 * on an io thread, and the shared observer, running on the main thread, adds the response or the
 * error to the bundle.
 */
package com.renterex.autohue.Receivers;

import io.reactivex.observers.DisposableSingleObserver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renterex.autohue.AutoHueApplication;
import com.renterex.autohue.Objects.LifxActionConfig;
import com.renterex.autohue.Tasker.TaskerHelper;
import com.renterex.autohue.service.LifxService;
import com.renterex.autohue.util.NetworkUtils;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class LifxActionReceiver {

    /**
     * Both counts and id lists are exported, e.g. two selected lights give %lifx_nr_lights "2" and
     * %lifx_lights holding both ids.
     */
    private static Bundle createLifxBundle(LifxActionConfig actionConfig) {
        Bundle bundle = new Bundle();
        bundle.putString("%lifx_command", actionConfig.getJson());
        bundle.putString("%lifx_action", actionConfig.getMode().name());
        bundle.putString("%lifx_nr_lights", String.valueOf(actionConfig.getSelectedLightIds().size()));
        bundle.putString("%lifx_nr_groups", String.valueOf(actionConfig.getSelectedGroupIds().size()));
        bundle.putStringArrayList("%lifx_lights", actionConfig.getSelectedLightIds());
        bundle.putStringArrayList("%lifx_groups", actionConfig.getSelectedGroupIds());
        bundle.putString("%lifx_selector", buildSelector(actionConfig));

        return bundle;
    }

    /**
     * One observer is shared by all four modes. Each outcome ends in exactly one setResult
     * call, with -1 on success and 2 on failure.
     */
    private static DisposableSingleObserver<ResponseBody> createLifxCallback(final Context context, final Intent intent, final Bundle bundle) {
        return new DisposableSingleObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody value) {
                try {
                    // string() reads the whole body, so a read failure after a successful HTTP
                    // call is still reported as an error.
                    String response = value.string();
                    bundle.putString("%lifx_response", response);
                    TaskerHelper.TaskerResult.setResult(context, intent, -1, bundle);
                } catch (IOException e) {
                    bundle.putString("%lifx_error", e.getClass().getSimpleName() + ": " + e.getMessage());
                    TaskerHelper.TaskerResult.setResult(context, intent, 2, bundle);
                } finally {
                    // The body is closed in finally, so it is released whether reading succeeded
                    // or threw.
                    NetworkUtils.closeBody(value);
                }
            }

            @Override
            public void onError(Throwable e) {
                bundle.putString("%lifx_error", e.getClass().getSimpleName() + ": " + e.getMessage());
                TaskerHelper.TaskerResult.setResult(context, intent, 2, bundle);
            }
        };
    }

    /**
     * Prefixes the stored token with the bearer scheme, e.g. "abc" becomes "Bearer abc".
     */
    private static String bearerToken(String lifxToken) {
        return "Bearer " + lifxToken;
    }

    /**
     * A new service is built for each command. The base URL must end in "/" for Retrofit, and
     * appending "/v1/" makes the service's relative paths resolve under version 1.
     */
    private static LifxService createLifxService() {
        return new Retrofit.Builder()
                .baseUrl(com.renterex.autohue.Objects.Constants.LIFX_API_BASE + "/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(AutoHueApplication.getHttpClient())
                .build(
                ).create(LifxService.class);
    }

    /**
     * This uses a fresh bundle because no valid config exists to describe the command; the failure
     * is also logged through Timber.
     */
    private static void reportConfigError(Context context, Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString("%lifx_error", "Configuration error. Please reconfigure this action.");
        TaskerHelper.TaskerResult.setResult(context, intent, 2, bundle);
        timber.log.Timber.e("Failed to grab valid LifxActionConfig from bundle");
    }

    static void sendLifxCommand(Bundle bundleExtra, final Context context, final Intent intent) {
        LifxActionConfig config = NetworkUtils.getGson().fromJson(bundleExtra.getString("ACTION_EXTRA"), LifxActionConfig.class);
        // The check runs before any config field is read, so an unparsable or incomplete action
        // never reaches the network.
        if (config == null || !config.isValid()) {
            reportConfigError(context, intent);
        } else {
            LifxService service = createLifxService();
            Bundle bundle = createLifxBundle(config);
            // The config's raw JSON string is sent unchanged as the request body for every mode.
            RequestBody body = NetworkUtils.jsonBody(config.getJson());

            String selector = buildSelector(config);
            DisposableSingleObserver<ResponseBody> callback = createLifxCallback(context, intent, bundle);

            // The four cases differ only in the service method; the token, the selector, the body,
            // the schedulers and the callback are the same in each.
            switch (config.getMode()) {
                case STATE:
                    service.setState(bearerToken(config.getToken()), selector, body)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(callback);
                    break;
                case TOGGLE:
                    service.toggle(bearerToken(config.getToken()), selector, body)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(callback);
                    break;
                case BREATHE:
                    service.breathe(bearerToken(config.getToken()), selector, body)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(callback);
                    break;
                case PULSE:
                    service.pulse(bearerToken(config.getToken()), selector, body)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(callback);
                    break;
            }
        }
    }

    /**
     * Lights take precedence, so groups are ignored when any light is selected. For example,
     * lights [a,b] give "id:a,id:b", while no lights and groups [g] give "group_id:g".
     */
    private static String buildSelector(LifxActionConfig config) {
        if (!config.getSelectedLightIds().isEmpty())
            return "id:" + TextUtils.join(",id:", config.getSelectedLightIds());
        else
            return "group_id:" + TextUtils.join(",group_id:", config.getSelectedGroupIds());
    }
}
