package com.renterex.autohue.service;

import a.a.l;

import com.renterex.autohue.AutoHueApplication;
import com.renterex.autohue.db.Bridge;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public interface BridgeDiscoverService {

    @GET("nupnp")
    Call<List<Bridge>> findBridges();

    @GET("nupnp")
    l<List<Bridge>> findBridgesRx();

    /**
     * Interface fields are static, so this is built once, when the field is first used. The app's
     * HTTP client must be available by then.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("https://www.meethue.com/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(AutoHueApplication.getHttpClient())
            .build();
}
