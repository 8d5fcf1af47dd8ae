/*
 * Reads one Hue light's current state for a Tasker action and reports it back as a bundle of %hue_
 * variables. The ACTION_EXTRA JSON is parsed into a config, whose bridge and light id seed the
 * bundle. The bridge's full light list is then fetched on an io thread and searched for the light
 * with the matching unique id. The success path adds that light's fields and state to the bundle;
 * the error path adds %hue_error, and it also covers a missing light and the nine-second timeout.
 * Each path ends with one setResult call on the same shared bundle.
 */
package com.renterex.autohue.Receivers;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.SingleObserver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renterex.autohue.Activities.hue.bridge.HueBridgeRepository;
import com.renterex.autohue.Objects.HueLight;
import com.renterex.autohue.Objects.HueStateConfig;
import com.renterex.autohue.Tasker.TaskerHelper;
import com.renterex.autohue.util.NetworkUtils;

import java.security.InvalidParameterException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HueActionReceiver {

    /**
     * These config-derived variables are set before the request, so they appear in both the
     * success and the error result.
     */
    private static Bundle createHueBundle(HueStateConfig config) {
        Bundle bundle = new Bundle();
        bundle.putString("%hue_bridge_id", config.getBridge().getBridgeId());
        bundle.putString("%hue_bridge_ip", config.getBridge().getIpAddress());
        bundle.putString("%hue_light_position", config.getLightPosition());
        bundle.putString("%hue_light_id", config.getLightUniqueId());
        return bundle;
    }

    static void reportHueLightState(Bundle bundleExtra, final Context context, final Intent intent) {
        HueBridgeRepository bridgeRepository = new HueBridgeRepository();
        // The config must carry a bridge and a light unique id, because both the bundle and the
        // lookup below read them.
        final HueStateConfig hueConfig = NetworkUtils.getGson().fromJson(bundleExtra.getString("ACTION_EXTRA"), HueStateConfig.class);
        final Bundle bundlePlugin = createHueBundle(hueConfig);
        // Because observeOn comes before map, the lookup in map runs on the main thread, and only
        // the fetch runs on io.
        bridgeRepository.getLights(hueConfig.getBridge())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Function<Map<String, HueLight>, HueLight>() {
            @Override
            public HueLight apply(Map<String, HueLight> hueLightMap) throws Exception {
                // Matching uses each light's unique id, not its map key, and the first match wins.
                for (Map.Entry<String, HueLight> entry : hueLightMap.entrySet()) {
                    if (hueConfig.getLightUniqueId().equals(entry.getValue().getUniqueid())) {
                        return entry.getValue();
                    }
                }
                // Throwing inside map routes to onError, so a missing light is reported as
                // %hue_error with this message.
                throw new InvalidParameterException("Light with id: " + hueConfig.getLightUniqueId() + " not found, consider reconfiguring.");
            }
        }).timeout(9, TimeUnit.SECONDS).subscribe(new SingleObserver<HueLight>() {
            @Override
            public void onSuccess(HueLight response) {
                // String.valueOf renders a null field as the text "null", so every key is always
                // present.
                bundlePlugin.putString("%hue_type", String.valueOf(response.getType()));
                bundlePlugin.putString("%hue_name", String.valueOf(response.getName()));
                bundlePlugin.putString("%hue_modelid", String.valueOf(response.getModelid()));
                bundlePlugin.putString("%hue_manufacturername", String.valueOf(response.getManufacturername()));
                bundlePlugin.putString("%hue_uniqueid", String.valueOf(response.getUniqueid()));
                bundlePlugin.putString("%hue_swversion", String.valueOf(response.getSwversion()));
                bundlePlugin.putString("%hue_position", String.valueOf(response.getPosition()));
                bundlePlugin.putString("%hue_on", String.valueOf(response.getState().getOn()));
                // This is the negation of %hue_on, so on=true gives "false".
                bundlePlugin.putString("%hue_on_inverted", String.valueOf(!response.getState().getOn()));
                bundlePlugin.putString("%hue_bri", String.valueOf(response.getState().getBri()));
                bundlePlugin.putString("%hue_hue", String.valueOf(response.getState().getHue()));
                bundlePlugin.putString("%hue_sat", String.valueOf(response.getState().getSat()));
                bundlePlugin.putString("%hue_effect", String.valueOf(response.getState().getEffect()));
                bundlePlugin.putString("%hue_xy", String.valueOf(response.getState().getXy()));
                bundlePlugin.putString("%hue_ct", String.valueOf(response.getState().getCt()));
                bundlePlugin.putString("%hue_alert", String.valueOf(response.getState().getAlert()));
                bundlePlugin.putString("%hue_colormode", String.valueOf(response.getState().getColormode()));
                bundlePlugin.putString("%hue_reachable", String.valueOf(response.getState().getReachable()));
                TaskerHelper.TaskerResult.setResult(context, intent, -1, bundlePlugin);
            }

            @Override
            public void onError(Throwable e) {
                // The text is the exception's simple class name plus its message, e.g.
                // "InvalidParameterException: Light with id: X not found, consider
                // reconfiguring.".
                bundlePlugin.putString("%hue_error", e.getClass().getSimpleName() + ": " + e.getMessage());
                TaskerHelper.TaskerResult.setResult(context, intent, 2, bundlePlugin);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }
        });
    }
}
