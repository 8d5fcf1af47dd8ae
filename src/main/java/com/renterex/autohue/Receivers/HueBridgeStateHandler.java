/*
 * Fetches a stored Hue bridge's full info and returns it to Tasker as variables. These are bridge
 * id and IP, config JSON, light and group counts, per-light and per-group lists of names,
 * positions and state JSON, and the whole reply as JSON. The bridge is decoded from the bundle's
 * "ACTION_EXTRA" JSON. The request runs on an IO thread, results are delivered on the main thread,
 * and a nine-second timeout or any error sets code 2 with %hue_error.
 */
package com.renterex.autohue.Receivers;

import io.reactivex.SingleObserver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renterex.autohue.AutoHueApplication;
import com.renterex.autohue.Activities.hue.bridge.HueBridgeRepository;
import com.renterex.autohue.Objects.BridgeInfo;
import com.renterex.autohue.Objects.HueGroup;
import com.renterex.autohue.Objects.HueLight;
import com.renterex.autohue.Tasker.TaskerHelper;
import com.renterex.autohue.db.Bridge;
import com.renterex.autohue.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HueBridgeStateHandler {

    /**
     * Id and IP are set before the request so Tasker receives them on failure as well as on
     * success.
     */
    private static Bundle buildBridgeBundle(Bridge bridge) {
        Bundle result = new Bundle();

        result.putString("%hue_bridge_id", bridge.getBridgeId());
        result.putString("%hue_bridge_ip", bridge.getIpAddress());

        return result;
    }

    static void handleHueBridgeState(final Bundle localeBundle, final Context context,
                                     final Intent intent) {


        HueBridgeRepository bridgeRepository = new HueBridgeRepository();

        Bridge bridge = NetworkUtils.getGson().fromJson(localeBundle.getString("ACTION_EXTRA"), Bridge.class);

        // Without a stored bridge there is nothing to ask, and Tasker is told of the failure.
        if (bridge == null) {
            TaskerHelper.TaskerResult.setResult(context, intent, 2, new Bundle());
            return;
        }

        final Bundle result = buildBridgeBundle(bridge);

        bridgeRepository.getBridgeInfo(bridge).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .timeout(9, TimeUnit.SECONDS)
            .subscribe(new SingleObserver<BridgeInfo>() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {

                }

                @Override
                public void onSuccess(BridgeInfo bridgeInfo) {

                    // The config is re-serialized with the application's Gson, so the variable
                    // holds Gson's rendering of it rather than the raw bridge reply.
                    result.putString("%hue_bridge_config", AutoHueApplication.getGson().toJson(bridgeInfo.getConfig()));
                    result.putString("%hue_bridge_light_count", String.valueOf(bridgeInfo.getLights().size()));
                    result.putStringArrayList("%hue_bridge_light_name", lightNames(bridgeInfo));
                    result.putStringArrayList("%hue_bridge_light_position", lightIds(bridgeInfo));
                    result.putStringArrayList("%hue_bridge_light_state", lightStates(bridgeInfo));

                    result.putString("%hue_bridge_group_count", String.valueOf(bridgeInfo.getGroups().size()));
                    result.putStringArrayList("%hue_bridge_group_name", groupNames(bridgeInfo));
                    result.putStringArrayList("%hue_bridge_group_position", groupIds(bridgeInfo));
                    result.putStringArrayList("%hue_bridge_group_state", groupStates(bridgeInfo));

                    result.putString("%hue_bridge_json_response", AutoHueApplication.getGson().toJson(bridgeInfo));

                    TaskerHelper.TaskerResult.setResult(context, intent, -1, result);
                }

                @Override
                public void onError(Throwable e) {
                    // A timeout also ends here, so the variable then starts with
                    // "TimeoutException: ".
                    result.putString("%hue_error", e.getClass().getSimpleName() + ": " + e.getMessage());
                    TaskerHelper.TaskerResult.setResult(context, intent, 2, result);
                }
            });

    }

    /**
     * Collects the light names in the map's iteration order, the order lightStates and lightIds
     * also use.
     */
    private static ArrayList<String> lightNames(BridgeInfo bridgeInfo) {
        ArrayList<String> result = new ArrayList<>(bridgeInfo.getLights().size());
        for (Map.Entry<String, HueLight> light : bridgeInfo.getLights().entrySet()) {
            result.add(light.getValue().getName());
        }
        return result;
    }

    /**
     * Serializes each light with the application's Gson, giving one JSON object string per light.
     */
    private static ArrayList<String> lightStates(BridgeInfo bridgeInfo) {
        ArrayList<String> result = new ArrayList<>(bridgeInfo.getLights().size());
        for (Map.Entry<String, HueLight> light : bridgeInfo.getLights().entrySet()) {
            result.add(AutoHueApplication.getGson().toJson(light.getValue()));
        }
        return result;
    }

    private static ArrayList<String> groupStates(BridgeInfo bridgeInfo) {
        ArrayList<String> result = new ArrayList<>(bridgeInfo.getGroups().size());
        for (Map.Entry<String, HueGroup> group : bridgeInfo.getGroups().entrySet()) {
            result.add(AutoHueApplication.getGson().toJson(group.getValue()));
        }
        return result;
    }

    private static ArrayList<String> groupNames(BridgeInfo bridgeInfo) {
        ArrayList<String> result = new ArrayList<>(bridgeInfo.getGroups().size());
        for (Map.Entry<String, HueGroup> group : bridgeInfo.getGroups().entrySet()) {
            result.add(group.getValue().getName());
        }
        return result;
    }

    /**
     * Positions are the map's keys copied into a new list, in iteration order.
     */
    private static ArrayList<String> lightIds(BridgeInfo bridgeInfo) {
        return new ArrayList(bridgeInfo.getLights().keySet());
    }

    private static ArrayList<String> groupIds(BridgeInfo bridgeInfo) {
        return new ArrayList(bridgeInfo.getGroups().keySet());
    }
}
