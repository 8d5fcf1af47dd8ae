package com.renterex.autohue.service;

import io.reactivex.Single;

import com.renterex.autohue.Objects.BridgeInfo;
import com.renterex.autohue.Objects.HueBridgeConfig;
import com.renterex.autohue.Objects.HueGroup;
import com.renterex.autohue.Objects.HueLight;
import com.renterex.autohue.Objects.HueScene;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Paths have no leading slash, so Retrofit appends them to the base URL's path; a leading slash
 * would drop that path. "." resolves to the base URL itself. Overloads differ only in body type: a
 * Map goes through the converter, while a RequestBody is sent unconverted. Call and Single variants
 * with the same path hit the same endpoint.
 */
public interface PhilipsHueService {
    // get the lights
    @GET("lights")
    Call<Map<String, HueLight>> getLights();

    // get the lights (RX)
    @GET("lights")
    Single<Map<String, HueLight>> getLightsRx();

    // set the state of the group of lights
    @PUT("groups/{groupId}/action")
    Call<ResponseBody> setGroupState(@Path("groupId") String id,
                                           @Body String state);

    // set the state of the group of lights
    @PUT("groups/{groupId}/action")
    Call<ResponseBody> setGroupState(@Path("groupId") String id,
                                                      @Body Map<String, Object> state);

    // set the state of the group of lights (RX)
    @PUT("groups/{groupId}/action")
    Single<ResponseBody> setGroupStateRx(@Path("groupId") String id,
                                    @Body Map<String, Object> state);

    // set the state of the group of lights (RX)
    @PUT("groups/{groupId}/action")
    Single<ResponseBody> setGroupStateRx(@Path("groupId") String id,
                                    @Body RequestBody state);

    // set the state of 1 lamp
    @PUT("lights/{lightId}/state")
    Call<ResponseBody> setLightState(@Path("lightId") String id,
                                           @Body RequestBody state);

    // set the state of 1 lamp
    @PUT("lights/{lightId}/state")
    Call<ResponseBody> setLightState(@Path("lightId") String id,
                                                      @Body Map<String, Object> state);


    // set the state of 1 lamp (RX)
    @PUT("lights/{lightId}/state")
    Single<ResponseBody> setLightStateRx(@Path("lightId") String id,
                                        @Body RequestBody state);

    // set the state of 1 lamp (RX)
    @PUT("lights/{lightId}/state")
    Single<ResponseBody> setLightStateRx(@Path("lightId") String id,
                                        @Body Map<String, Object> state);

    // get the bridge info (RX)
    @GET(".")
    Single<BridgeInfo> getBridgeInfoRx();

    // get the bridge config
    @GET("config")
    Call<HueBridgeConfig> getConfig();

    /**
     * Same endpoint as getConfig. Only the return wrapper differs.
     */
    @GET("config")
    Single<HueBridgeConfig> getConfigRx();

    // get Scenes
    @GET("scenes")
    Call<Map<String, HueScene>> getScenes();

    // get the scene (RX)
    @GET("scenes")
    Single<Map<String, HueScene>> getScenesRx();

    // get the groups (RX)
    @GET("groups")
    Single<Map<String, HueGroup>> getGroupsRx();

    // get groups
    @GET("groups")
    Call<Map<String, HueGroup>> getGroups();
}
