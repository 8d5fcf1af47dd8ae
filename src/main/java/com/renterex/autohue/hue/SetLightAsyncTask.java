package com.renterex.autohue.hue;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.renterex.autohue.Objects.Constants;
import com.renterex.autohue.Tasker.TaskerHelper;
import com.renterex.autohue.util.NetworkUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

/**
 * This AsyncTask performs HTTP PUT calls to the Hue bridge.
 */
public class SetLightAsyncTask extends AsyncTask<Void, Void, Void> {

    Intent intent;

    Context context;

    String bridgeIp;
    String command;
    ArrayList<Integer> lightIds;
    String username;

    OkHttpClient client = NetworkUtils.getClient();
    public final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * This constructor should only be used in cases where results should be reported back to
     * Tasker.
     *
     * @param context   Activity context for the TaskerResult
     * @param intent    The intent that triggered Tasker
     * @param bridgeIp  Bridge IP
     * @param command   Command (JSOND Hue light payload)
     * @param lightIds  Hue lights (can also contain group 0 for all lights)
     * @param username  Hue username
     */
    public SetLightAsyncTask(Context context, Intent intent, String bridgeIp,
                             String command, ArrayList<Integer> lightIds, String username) {
        this.bridgeIp = bridgeIp;
        this.command = command;
        this.lightIds = lightIds;
        this.username = username;
        this.intent = intent;
        this.context = context;
    }

    /**
     * When Tasker should not receive results of the action, you can use this Constructor.
     * @param bridgeIp  Bridge IP
     * @param command   Command (JSOND Hue light payload)
     * @param lightIds  Hue lights (can also contain group 0 for all lights)
     * @param username  Hue username
     */
    public SetLightAsyncTask(String bridgeIp, String command, ArrayList<Integer> lightIds, String username) {
        this.bridgeIp = bridgeIp;
        this.command = command;
        this.lightIds = lightIds;
        this.username = username;
    }

    /**
     *  Get all HUE lights as group 0
     * @return A List with only the id that corresponds with Group 0, which is all the lights
     */
    public static ArrayList<Integer> allLightIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(Constants.ALL_LIGHTS_GROUP);
        return ids;
    }

    /**
     * Pause the current task
     *
     * @param ms Amount of milliseconds to pause the thread
     */
    private void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Try to send a command to the bridge
     *
     * @param url  URI for a light
     */
    private void sendCommand(String url) {
        RequestBody body = RequestBody.create(JSON, command);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();

        //TODO: Check if the call was successful
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("SetLightAsyncTask", "Request failed: " + request.toString());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                response.body().close();
            }
        });
    }

    /**
     *
     * @param lightId   The Hue light we are targeting for our call
     * @return          The URI for the targeted light
     */
    private String lightStateUrl(String lightId) {
        // The ids are compared as strings, so the all-lights id goes to groups/0/action and any
        // other id to lights/<id>/state.
        return lightId.equals(Integer.toString(Constants.ALL_LIGHTS_GROUP))
                ? "http://" + bridgeIp + "/api/" + username + "/groups/0/action"
                : "http://" + bridgeIp + "/api/" + username + "/lights/" + lightId + "/state";
    }

    /**
     * Checks if the command contains a 'toggle' statement
     * which we will have to 'resolve' before actually
     * sending the command.
     *
     * @param targetLightId target lights
     */
    private void resolveToggle(String targetLightId) {
        // Matches only the exact text "on":"toggle" with no spaces, so other spellings are sent
        // unchanged. Every quoted "toggle" is then replaced. For example, {"on":"toggle"} becomes
        // {"on":false} when the fetched state holds "on":true.
        if (command.contains("\"on\":\"toggle\"")) {

            //Determine if we must turn the light on or off:
            String json;
            try {
                json = fetchLightState(lightStatusUrl(targetLightId));
            } catch (IOException e) {
                Log.e("SetLightAsyncTask", "Failed to retrieve light status! Turning lights on by default!");
                command = command.replace("\"toggle\"", "true");
                return;
            }
            // This is a plain substring test, so any "on":true anywhere in the fetched JSON turns
            // the lights off.
            if (json.contains("\"on\":true")) {
                command = command.replace("\"toggle\"", "false");
            } else {
                command = command.replace("\"toggle\"", "true");
            }
        }
    }

    /**
     * Builds a light status fetch URL
     *
     * @param lightId   the light to fetch
     * @return          the URI to fetch the light information from
     */
    private String lightStatusUrl(String lightId) {
        return lightId.equals(Integer.toString(Constants.ALL_LIGHTS_GROUP))
                ? "http://" + bridgeIp + "/api/" + username + "/groups/0"
                : "http://" + bridgeIp + "/api/" + username + "/lights/" + lightId;
    }

    /**
     * Fetches the light status
     *
     * @param url   URL for a light
     * @return      JSON of the light status
     * @throws IOException
     */
    private String fetchLightState(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Execute the command on the current set of lights
     */
    protected Void runCommands(Void... params) {
        //Check if all data is available for HTTP requests
        if (lightIds == null || bridgeIp == null || command == null || lightIds.size() == 0) {
            Log.e("SetLightAsyncTask", "Can't execute task: Lights, Ip or command is null!");

            // Tasker is told only when the Tasker constructor supplied both intent and context. 2
            // marks failure.
            if(intent != null && context != null) {
                // 2 reports a failure to Tasker; cancelling skips onPostExecute and its -1
                TaskerHelper.TaskerResult.setResult(context, intent, 2, new Bundle());
                cancel(false);
            }

            return null;
        }

        //Resolve a 'toggle' statement before sending the actual command
        resolveToggle(Integer.toString(lightIds.get(0)));

        //Execute the command
        for (int lightid : lightIds) {
            String url = lightStateUrl(Integer.toString(lightid));
            sendCommand(url);
            // The requests are enqueued, so this spaces out when the requests start, not when they
            // complete.
            pause(100);
        }
        return null;
    }

    /**
     * Sends -1 whenever intent and context are set and the commands were sent. This does not
     * depend on what the bridge answered.
     */
    protected void onTaskFinished(Void result) {
        super.onPostExecute(result);

        if(intent != null && context != null) {
            // -1 reports success to Tasker
            TaskerHelper.TaskerResult.setResult(context, intent, -1, new Bundle());
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runCommands(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onTaskFinished(result);
    }
}
