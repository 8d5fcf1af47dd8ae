/*
 * Declares Retrofit POSTs to the relative path "api" that send a map as the converted body and
 * return AuthorizationResponse lists, either as a Call or as an RxJava Observable.
 */
package com.renterex.autohue.service;

import io.reactivex.Observable;

import com.renterex.autohue.Objects.AuthorizationResponse;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BridgeConnectService {
    @POST("api")
    Call<List<AuthorizationResponse>> connectToBridge(@Body HashMap<String, Object> message);

    @POST("api")
    Observable<List<AuthorizationResponse>> connectToBridgeRx(@Body HashMap<String, Object> message);
}
