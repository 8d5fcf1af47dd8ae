/*
 * Handles the Locale/Tasker fire broadcast by checking the intent and its plug-in bundle, then
 * routing the bundle to a handler chosen by the bundle's action-type label. When the label is
 * unknown, it falls back to older checks on the shape of the bundle. Commands go out through async
 * tasks or the Hue and Lifx handler classes, which report back by setting a Tasker result on the
 * same intent. Two inner tasks read one light's state, from the Hue bridge's lights list or from
 * the Lifx web API, and publish that state as Tasker variables. Each of the three early checks in
 * onReceive that rejects an intent sets result code 2 and stops before anything is dispatched.
 */
package com.renterex.autohue.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renterex.autohue.Objects.HueLight;
import com.renterex.autohue.Objects.LifxConfig;
import com.renterex.autohue.Objects.LifxState;
import com.renterex.autohue.Tasker.TaskerHelper;
import com.renterex.autohue.bundle.BundleSanitizer;
import com.renterex.autohue.bundle.HueBundleManager;
import com.renterex.autohue.bundle.HueVariableBundle;
import com.renterex.autohue.bundle.LifxBundle;
import com.renterex.autohue.bundle.LifxVariableBundle;
import com.renterex.autohue.preferences.TokenStore;
import com.renterex.autohue.hue.SetLightAsyncTask;
import com.renterex.autohue.hue.lifx.LifxBreatheTask;
import com.renterex.autohue.hue.lifx.LifxBrightnessTask;
import com.renterex.autohue.hue.lifx.LifxColorTask;
import com.renterex.autohue.hue.lifx.LifxPowerTask;
import com.renterex.autohue.hue.lifx.LifxPulseTask;
import com.renterex.autohue.hue.lifx.LifxToggleTask;
import com.renterex.autohue.util.HueUtils;
import com.renterex.autohue.util.NetworkUtils;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.firebase.crash.FirebaseCrash;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "fire" BroadcastReceiver of the Locale/Tasker plug-in.
 * <p>
 * It reads the action type from the bundle inside the fire intent and passes the bundle on
 * to the matching Hue or Lifx handler.
 */
public final class FireReceiver extends BroadcastReceiver {

    /**
     * Reads the Lifx access token through a TokenStore built on the private "TOKEN" preferences,
     * returning the given default when nothing is stored. Within this class only
     * handleLifxVariable calls it.
     */
    private String getToken(Context context) {
        TokenStore tokenStore = new TokenStore(context, context.getSharedPreferences("TOKEN", Context.MODE_PRIVATE));
        return tokenStore.getString("lifx_tok", "");
    }

    /**
     * Sets result code 3 on an ordered broadcast before the action runs; the tasks
     * set -1 once they have a result.
     */
    private void markPending() {
        if (isOrderedBroadcast()) {
            setResultCode(3);
        }
    }

    /**
     * Fallback for bundles without a known action type. The checkers are tried in this order and
     * the first that accepts the bundle wins, so a bundle that fits several shapes goes to the Hue
     * command. An unrecognised bundle only shows a toast and sets no result code here.
     */
    private void dispatchCommand(Context context,
                                 final Intent intent, final Bundle bundle) {

        if (HueBundleManager.isValidHueBundle(bundle)) {
            sendHueCommand(bundle, context, intent);

        } else if (LifxBundle.isLifxBundle(bundle)) {
            sendLifxCommand(bundle, context, intent);

        } else if (HueVariableBundle.isHueVariableBundle(bundle)) {
            handleLegacyHueVariable(bundle, intent, context);

        } else if (LifxVariableBundle.isLifxVariableBundle(bundle)) {
            handleLifxVariable(bundle, intent, context);

        } else {
            Toast.makeText(context, "AutoHue Configuration not recognized, please reconfigure within Tasker", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This is the older Lifx command path. The selected command picks the task: 0 toggle, 1 power, 2
     * color, 3 breathe, 4 pulse, 5 brightness. Any other value starts no task and reports nothing.
     */
    private void sendLifxCommand(final Bundle localeBundle,
                                 Context context, Intent intent) {
        timber.log.Timber.d("AutoHue", String.format("FireLifxCommand called with Bundle: %s", localeBundle.toString()));

        // A missing command key reads as 0, which the switch below treats as toggle.
        int selectedCommand = localeBundle.getInt("BUNDLE_SELECTED_COMMAND:Int");
        LifxConfig config = NetworkUtils.getGson().fromJson(localeBundle.getString("BUNDLE_CONFIG_OBJECT_JSON:String"), LifxConfig.class);

        //GET LIGHTS SELECTED
        String selectedLights;
        // With all lights chosen the selector is the literal "all". Otherwise the stored JSON id
        // list becomes a comma-separated selector, e.g. ["a1","b2"] gives "id:a1,id:b2".
        boolean allSelected = localeBundle.getBoolean("BUNDLE_ALL_LIGHTS_BOOLEAN:Boolean");
        if (allSelected) {
            selectedLights = "all";
        } else {
            String selectedIdsJson = localeBundle.getString("BUNDLE_SELECTED_LIGHT_IDS:ArrayList-String");
            ArrayList<String> lifxIdList = NetworkUtils.getGson().fromJson(selectedIdsJson, new com.google.gson.reflect.TypeToken<ArrayList<String>>(){}.getType());
            // The first "id:" is written by hand because the join separator only prefixes the
            // later ids; an empty list therefore yields just "id:".
            selectedLights = "id:" + TextUtils.join(",id:", lifxIdList);
        }

        switch(selectedCommand) {
            case 0:
                new LifxToggleTask(context, intent, new LifxConfig(), selectedLights).execute();
                break;

            case 1:
                LifxPowerTask powerTask = new LifxPowerTask(context, intent, config, selectedLights);
                powerTask.execute();
                break;

            case 2:
                LifxColorTask colorTask = new LifxColorTask(context, intent, config, selectedLights);
                colorTask.execute();
                break;

            case 3:
                LifxBreatheTask breatheTask = new LifxBreatheTask(context, intent, config, selectedLights);
                breatheTask.execute();
                break;

            case 4:
                LifxPulseTask pulseTask = new LifxPulseTask(context, intent, config, selectedLights);
                pulseTask.execute();
                break;

            case 5:
                LifxBrightnessTask dimTask = new LifxBrightnessTask(context, intent, config, selectedLights);
                dimTask.execute();
                break;


        }
    }

    /**
     * Looks up one Hue light by its unique id on a background thread and publishes its state on
     * the main thread through onPostExecute. It keeps the intent and context so the result lands
     * on the same broadcast.
     */
    private class HueLightStateTask extends AsyncTask<String, Void, HueLight> {

        Intent intent;
        Context context;

        HueLightStateTask(Intent intent, Context context) {
            super();
            this.intent = intent;
            this.context = context;
        }

        @Override
        protected HueLight doInBackground(String... params) {
            // params[0] is the bridge IP address, params[1] the unique id of the light.

            String uniqueId = params[1];
            // The caller must pass the bridge address first and the unique id second;
            // handleLegacyHueVariable does this.
            String ipAddress = params[0];
            HueLight resultLight = null;
            try {
                String response = httpGet("http://" + ipAddress + "/api/" + HueUtils.getUsername(context, ipAddress) + "/lights");

                if (response != null && response.length() != 0) {
                    Log.i("FireReceiver", response);

                    JSONObject jobj;

                    try {
                        // From here any parse failure is only logged, so the method returns null
                        // and publishHueLight reports code 2.
                        jobj = new JSONObject(response);

                        // Each top-level value is read as a string and parsed by Gson into a
                        // HueLight. The scan stops at the first unique-id match, so later lights
                        // are never parsed.
                        Iterator<String> iterator = jobj.keys();
                        String lightJson;
                        while (iterator.hasNext()) {
                            lightJson = jobj.getString(iterator.next());

                            HueLight hueLight = NetworkUtils.getGson().fromJson(lightJson, HueLight.class);
                            //Stop at the light whose unique id matches.
                            if (hueLight.getUniqueid().equals(uniqueId)) {
                                resultLight = hueLight;
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("FireReceiver", "Failed to retrieve light status from: " + ipAddress);
                    } catch (JsonSyntaxException e) {
                        Log.e("FireReceiver", "Failed to retrieve light status from: " + ipAddress);
                    } catch (Exception e) {
                        Log.e("FireReceiver", "Unknown error while retrieving light status from: " + ipAddress);
                    }
                }
            } catch (IOException e) {
                // A network failure is also only logged and leaves the result null.
                Log.e("FireReceiver", "Failed to retrieve hue light status, are you on the same network?");
            }

            return resultLight;
        }

        /**
         * Blocking GET on the shared client with a no-store cache control, so the reply is not
         * kept in the HTTP cache. Returns null when the response or its body is missing; the
         * caller treats that like an empty reply and skips parsing.
         */
        String httpGet(String url) throws IOException {


            CacheControl.Builder cacheBuilder = new CacheControl.Builder();
            cacheBuilder.noStore();
            Request request = new Request.Builder()
                    .cacheControl(cacheBuilder.build())
                    .url(url)
                    .build();

            Response response = NetworkUtils.getClient().newCall(request).execute();
            if (response != null && response.body() != null) {
                return response.body().string();
            } else {
                return null;
            }
        }

        // Reports the light's state back to Tasker.
        protected void publishHueLight(HueLight result) {

            // No match, a parse error and a network error all arrive here as null and are reported
            // with code 2.
            if (result == null) {
                TaskerHelper.TaskerResult.setResult(context, intent, 2, null);
            } else {
                // A result can only be returned on an ordered broadcast, so on an unordered one a
                // found light produces no output.
                if (isOrderedBroadcast()) {
                    // Variables are filled only when the extras mark this as a Tasker request. The
                    // hue, brightness and saturation numbers are written as decimal strings, and
                    // on, reachable as "true" or "false".
                    if (TaskerHelper.TaskerResult.isTaskerRequest(intent.getExtras())) {

                        Bundle variables = new Bundle();
                        variables.putString("%hue_hue", Integer.toString(result.getState().getHue()));
                        variables.putString("%hue_bri", Integer.toString(result.getState().getBri()));
                        variables.putString("%hue_sat", Integer.toString(result.getState().getSat()));
                        variables.putString("%hue_on", Boolean.toString(result.getState().getOn()));
                        variables.putString("%hue_reachable", Boolean.toString(result.getState().getReachable()));
                        variables.putString("%hue_alert", result.getState().getAlert());
                        variables.putString("%hue_effect", result.getState().getEffect());
                        variables.putString("%hue_type", result.getType());
                        variables.putString("%hue_name", result.getName());

                        TaskerHelper.TaskerResult.setResult(context, intent, -1, variables);
                    }

                    // Set for any ordered broadcast, with or without variables. It replaces any
                    // pending code 3 left by markPending.
                    setResultCode(-1);
                }
            }
        }

        @Override
        protected void onPostExecute(HueLight result) {
            publishHueLight(result);
        }
    }

    /**
     * Same flow as HueLightStateTask for one Lifx light. It fetches the light from the web API
     * with the stored token on a background thread, keeps the first element of the returned array,
     * and publishes it on the main thread.
     */
    private class LifxStateTask extends AsyncTask<String, Void, LifxState> {

        Intent intent;
        Context context;

        public LifxStateTask(Intent intent, Context context) {
            super();
            this.intent = intent;
            this.context = context;
        }

        @Override
        protected LifxState doInBackground(String... params) {
            // params[0] is the Lifx access token, params[1] the light id.

            String accessKey = params[0];
            // The caller must pass the token first and the light id second; handleLifxVariable
            // does this.
            String lightId = params[1];

            LifxState result = null;
            try {
                String response = requestLifxLight(accessKey, lightId);

                LifxState[] lightStates;


                // The reply is parsed as an array. A null or empty array leaves the result null,
                // which publishLifxState reports with code 2.
                lightStates = NetworkUtils.getGson().fromJson(response, LifxState[].class);

                if (lightStates != null && lightStates.length >= 1) {
                    result = lightStates[0];
                }


            } catch (IOException e) {
                // I/O and JSON parse failures are only logged, so the result stays null.
                Log.e("FireReceiver", "Failed to retrieve lifx light status! " + e);
            } catch (JsonParseException e) {
                Log.e("FireReceiver", "Failed to retrieve lifx light status! " + e);
            }

            return result;
        }

        /**
         * Sends GET <LIFX_API_BASE>/v1/lights/<lightId> with a bearer token and a no-store cache
         * control. The id is inserted into the path exactly as given.
         */
        String requestLifxLight(String accessKey, String lightId) throws IOException {
            Headers.Builder headerBuilder = new Headers.Builder();
            headerBuilder.add("Content-Type", "application/x-www-form-urlencoded")
                    .add("Authorization", "Bearer " + accessKey);

            CacheControl.Builder cacheBuilder = new CacheControl.Builder();
            cacheBuilder.noStore();
            Request request = new Request.Builder()
                    .cacheControl(cacheBuilder.build())
                    .headers(headerBuilder.build())
                    .url(String.format(com.renterex.autohue.Objects.Constants.LIFX_API_BASE + "/v1/lights/%s", lightId))
                    .build();

            Response response = NetworkUtils.getClient().newCall(request).execute();
            return response.body().string();
        }

        // Reports the light's state back to Tasker.
        protected void publishLifxState(LifxState result) {

            // Mirrors publishHueLight. Null gives code 2, the %lifx_ variables are filled only for
            // an ordered Tasker request, and any ordered broadcast with a found light ends with
            // code -1.
            if (result == null) {
                TaskerHelper.TaskerResult.setResult(context, intent, 2, null);
            } else {
                if (isOrderedBroadcast()) {
                    if (TaskerHelper.TaskerResult.isTaskerRequest(intent.getExtras())) {

                        Bundle variables = new Bundle();
                        variables.putString("%lifx_hue", Double.toString(result.getColor().getHue()));
                        variables.putString("%lifx_bri", Float.toString(result.getBrightness()));
                        variables.putString("%lifx_sat", Float.toString(result.getColor().getSaturation()));
                        variables.putString("%lifx_on", result.getPower());
                        variables.putString("%lifx_connected", Boolean.toString(result.getConnected()));
                        variables.putString("%lifx_lastseen", result.getLastSeen());
                        variables.putString("%lifx_name", result.getLabel());
                        variables.putString("%lifx_id", result.getId());
                        variables.putString("%lifx_kelvin", Integer.toString(result.getColor().getKelvin()));

                        TaskerHelper.TaskerResult.setResult(context, intent, -1, variables);
                    }

                    setResultCode(-1);
                }
            }
        }

        @Override
        protected void onPostExecute(LifxState lightState) {
            publishLifxState(lightState);
        }
    }

    /**
     * Passes the stored bridge address and the light's unique id in the order
     * HueLightStateTask.doInBackground reads them.
     */
    private void handleLegacyHueVariable(Bundle bundle, Intent intent, Context context) {
        HueLightStateTask task = new HueLightStateTask(intent, context);
        task.execute(bundle.getString("IP_ADDRESS:Int"), bundle.getString("UNIQUE_ID:String"));

    }

    /**
     * Legacy Hue command: SetLightAsyncTask sends the stored JSON command either to all lights or
     * to the positions in the bundle's JSON integer list. For example, "[1,3]" targets positions 1
     * and 3.
     */
    private void sendHueCommand(final Bundle localeBundle, final Context context,
                                final Intent intent) {
        String ipAddress = localeBundle.getString("com.renterex.autohue.extra.IPADDRESS");
        String jsonCommand = localeBundle.getString("com.renterex.autohue.extra.JSON_COMMAND");
        String selectedLightsInString = localeBundle.getString("com.renterex.autohue.extra.LIGHT_POSITIONS_LIST");
        // The position list is parsed even when all lights are selected, in which case it goes
        // unused.
        ArrayList<Integer> selectedLightPositions = NetworkUtils.getGson().fromJson(selectedLightsInString, new com.google.gson.reflect.TypeToken<ArrayList<Integer>>(){}.getType());
        boolean allSelected = localeBundle.getBoolean("ALL_LIGHTS_SELECTED:Boolean");

        // The username is looked up for this IP before the task starts, so the task receives it
        // ready to use.
        String username = HueUtils.getUsername(context, ipAddress);

        SetLightAsyncTask setLightAsyncTask;
        if(allSelected) {
            setLightAsyncTask = new SetLightAsyncTask(context, intent, ipAddress, jsonCommand, SetLightAsyncTask.allLightIds(), username);
        } else {
            setLightAsyncTask = new SetLightAsyncTask(context, intent, ipAddress, jsonCommand, selectedLightPositions, username);
        }

        setLightAsyncTask.execute();

    }

    /**
     * Passes the stored Lifx token first and the light id second, the order
     * LifxStateTask.doInBackground expects.
     */
    private void handleLifxVariable(Bundle bundle, Intent intent, Context context) {
        LifxStateTask task = new LifxStateTask(intent, context);
        task.execute(getToken(context), bundle.getString("UNIQUE_ID:String"));

    }


    /**
     * Three checks run in order, and each sets code 2 and returns on failure: the plug-in bundle
     * must exist, the action must be FIRE_SETTING, and the sanitizer must find neither the intent
     * extras nor the bundle corrupt. Only after that is the action label read and the bundle
     * routed.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        final Bundle localeBundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        if (null == localeBundle){
            TaskerHelper.TaskerResult.setResult(context, intent, 2, null);
            FirebaseCrash.log("EXTRA_BUNDLE empty inside FireReceiver");
            return;
        }

        final String intentAction = intent.getAction();
        if (!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intentAction)) {
            timber.log.Timber.e("AutoHue", String.format("Received unexpected Intent action %s", intentAction)); //$NON-NLS-1$
            TaskerHelper.TaskerResult.setResult(context, intent, 2, null);
            FirebaseCrash.log("Unexpected intent: " + intentAction + " in FireReceiver");
            return;
        }

        // Either check reporting corruption ends the broadcast with code 2. The bundle check runs
        // only when the intent check passes.
        if (BundleSanitizer.clearIntentBundleIfCorrupt(intent) || BundleSanitizer.clearIfCorrupt(intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE"))){
            TaskerHelper.TaskerResult.setResult(context, intent, 2, null);
            FirebaseCrash.log("Prevented serializable classloader attack by scrubbing intent in FireReceiver");
            return;
        }

        // Logged only after the checks: reading a corrupt bundle throws before it can be refused.
        timber.log.Timber.d(
                "onReceive with HueRuleAction: " +
                        (localeBundle == null ? "NONE" : localeBundle.getString("ACTION_TYPE:String")));

        // The bundle is fetched from the intent again after sanitizing, instead of reusing
        // localeBundle.
        Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

        // A missing or unknown label gives null here, which sends the bundle down the fallback
        // path below.
        ActionType actionType = ActionType.fromActionType(bundle.getString("ACTION_TYPE:String"));

        // This fallback runs before markPending, so these bundles never get the preset code 3.
        if(actionType == null) {
            //Bundles without a known action type go through the older bundle checks
            timber.log.Timber.e("Could not determine action for bundle: " + bundle.toString());
            dispatchCommand(context, intent, bundle);
            return;
        }

        // Code 3 is set before dispatching, so a handler that never reports back leaves the pending
        // code rather than none.
        markPending();

        // Each case returns right after starting its handler. The handlers shown here do their
        // work asynchronously and set the final result code later.
        switch(actionType) {
            case LegacyHueAction:
                sendHueCommand(bundle, context, intent);
                return;
            case HueAction:
                HueActionHandler.handleHueAction(bundle, context, intent);
                return;
            case HueBridgeStateAction:
                HueBridgeStateHandler.handleHueBridgeState(bundle, context, intent);
                return;
            case LifxAction:
                LifxActionReceiver.sendLifxCommand(bundle, context, intent);
                return;
            case LegacyLifxAction:
                sendLifxCommand(bundle, context, intent);
                return;
            case LegacyHueVariableAction:
                handleLegacyHueVariable(bundle, intent, context);
                return;
            case HueStateAction:
                HueActionReceiver.reportHueLightState(bundle, context, intent);
                return;
            case LifxVariableAction:
                handleLifxVariable(bundle, intent, context);
                return;
            default:
                return;
        }

    }
}
