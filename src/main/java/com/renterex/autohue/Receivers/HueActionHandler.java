/*
 * Applies a configured Hue command to the selected lights, or to the selected groups when no light
 * is selected, and reports the outcome to Tasker. The config is decoded from the bundle's
 * "ACTION_EXTRA" JSON and a variables bundle is prepared before the request. The repository call
 * runs on an IO thread with a nine-second timeout, and the observer runs on the main thread. A
 * reply carrying a Hue error, a timeout or any other error sets result code 2 with %hue_error;
 * otherwise the code is -1, and %hue_response holds the reply bodies in both success cases.
 */
package com.renterex.autohue.Receivers;

import io.reactivex.SingleObserver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renterex.autohue.AutoHueApplication;
import com.renterex.autohue.Activities.hue.bridge.HueBridgeRepository;
import com.renterex.autohue.Objects.HueActionConfig;
import com.renterex.autohue.Tasker.TaskerHelper;
import com.renterex.autohue.util.NetworkUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class HueActionHandler {

    /**
     * Gson shape of the error object in a bridge reply. The type decides whether it counts as an
     * error, and only the description is passed on.
     */
    private static final class ErrorResponse {
        @com.google.gson.annotations.SerializedName("type")
        @com.google.gson.annotations.Expose
        private Integer type;

        @com.google.gson.annotations.SerializedName("description")
        @com.google.gson.annotations.Expose
        private String description;

        public ErrorResponse() {
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Fills the variables known before the request: command JSON, bridge id and IP, and the
     * selected light and group ids with their counts. For example, two lights and no groups give
     * %hue_nr_lights "2" and %hue_nr_groups "0".
     */
    private static Bundle buildHueBundle(HueActionConfig hueCommand) {
        Bundle result = new Bundle();

        result.putString("%hue_command", hueCommand.getJson());
        result.putString("%hue_bridge_id", hueCommand.getBridge().getBridgeId());
        result.putString("%hue_bridge_ip", hueCommand.getBridge().getIpAddress());
        result.putString("%hue_nr_lights", String.valueOf(hueCommand.getSelectedLightIds().size()));
        result.putString("%hue_nr_groups", String.valueOf(hueCommand.getSelectedGroupIds().size()));

        result.putStringArrayList("%hue_lights", hueCommand.getSelectedLightIds());
        result.putStringArrayList("%hue_groups", hueCommand.getSelectedGroupIds());

        return result;
    }

    static void handleHueAction(final Bundle localeBundle,
                                     final Context context,
                                     final Intent intent) {


        HueBridgeRepository bridgeRepository = new HueBridgeRepository();

        HueActionConfig config = NetworkUtils.getGson().fromJson(localeBundle.getString("ACTION_EXTRA"), HueActionConfig.class);

        final Bundle result = buildHueBundle(config);

        // Both branches below share this observer, so light and group commands report the same
        // way. It writes into the bundle prepared above.
        SingleObserver singleObserver = new SingleObserver<List<ResponseBody>>() {

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onSuccess(List<ResponseBody> responseBodies) {
                ArrayList<String> responses = readBodies(responseBodies);
                result.putStringArrayList("%hue_response", responses);

                if (findError(responses) != null) {
                    result.putString("%hue_error", findError(responses));
                    TaskerHelper.TaskerResult.setResult(context, intent, 2, result);
                } else {
                    TaskerHelper.TaskerResult.setResult(context, intent, -1, result);
                }
            }

            @Override
            public void onError(Throwable e) {

                result.putString("%hue_error", e.getClass().getSimpleName() + ": " + e.getMessage());
                TaskerHelper.TaskerResult.setResult(context, intent, 2, result);
            }
        };


        // Groups are used only when the light list is empty, so a config with both lists filled
        // updates just the lights.
        if (config.getSelectedLightIds().isEmpty()) {
            bridgeRepository.setGroupStates(config.getBridge(), config.getSelectedGroupIds(), config.getJson())
                .timeout(9, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(singleObserver);

        } else {


            bridgeRepository.setLightStates(config.getBridge(), config.getSelectedLightIds(), config.getJson())
                .timeout(9, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(singleObserver);
        }
    }

    /**
     * Returns the description from the first reply whose first element has an "error" entry with
     * type above 0, or null if there is none. For example,
     * [{"error":{"type":3,"description":"x"}}] gives "x". A success reply has no "error" key, so
     * the lookup throws and the catch moves on to the next reply.
     */
    private static String findError(List<String> responses) {
        for (String resp : responses) {
            try {
                Type listType = new com.google.gson.reflect.TypeToken<List<Map<String, ErrorResponse>>>() {
                }.getType();
                List<Map<String, ErrorResponse>> responseAsObjectList = AutoHueApplication.getGson().fromJson(resp, listType);
                Map<String, ErrorResponse> map = responseAsObjectList.get(0);

                if (map.get("error").type > 0) {
                    return map.get("error").getDescription();
                }
            } catch (Throwable e) {
                timber.log.Timber.d(e, "Could not be parsed as an error, so all seems good!");
            }
        }
        return null;
    }

    /**
     * Reads each body into a string. A body that fails to read is closed and left out, so the list
     * can be shorter than the input.
     */
    private static ArrayList<String> readBodies(List<ResponseBody> responseBodies) {
        ArrayList<String> result = new ArrayList<>(responseBodies.size());

        for (ResponseBody body : responseBodies) {
            try {
                result.add(body.string());
            } catch (IOException e) {
                NetworkUtils.closeBody(body);
            }
        }

        return result;
    }
}
