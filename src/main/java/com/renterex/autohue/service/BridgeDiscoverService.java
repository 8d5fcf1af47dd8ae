/*
 * Declares Retrofit GETs on "nupnp" that return Bridge lists, and exposes a ready-built Retrofit
 * instance that can create implementations of this interface.
 */
package com.renterex.autohue.service;

import io.reactivex.Observable;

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
    Observable<List<Bridge>> findBridgesRx();

    /**
     * Interface fields are implicitly static and final, so this instance is built once, when the
     * interface is first initialized. The Gson converter fills Bridge through its SerializedName
     * keys, the RxJava2 adapter makes the Observable variant work, and the shared client comes
     * from AutoHueApplication.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(com.renterex.autohue.Objects.Constants.HUE_DISCOVERY_BASE)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(AutoHueApplication.getHttpClient())
            .build();
}
