/*
 * Declares Retrofit calls that read lights and change their state or run effects, each returning
 * an RxJava Single. Every call takes the Authorization header value from the caller, and the write
 * calls insert a selector into the path and send a prebuilt RequestBody without conversion.
 */
package com.renterex.autohue.service;

import io.reactivex.Single;

import com.renterex.autohue.Objects.LifxState;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface LifxService {

    /**
     * The Content-Type header is added even though a GET has no body. The response list is
     * converted into LifxState objects.
     */
    @GET("lights/all")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Single<List<LifxState>> getLights(@Header("Authorization") String authorization);

    /**
     * The selector is placed into the path segment, with Retrofit URL-encoding it by default, so
     * one call can target any light set the selector names.
     */
    @PUT("lights/{selector}/state")
    Single<ResponseBody> setState(
            @Header("Authorization") String authorization,
            @Path("selector") String selector,
            @Body RequestBody body);

    @POST("lights/{selector}/toggle")
    Single<ResponseBody> toggle(
            @Header("Authorization") String authorization,
            @Path("selector") String selector,
            @Body RequestBody body);

    /**
     * Like pulse below, this sends its effect parameters entirely in the caller-built body and
     * returns the raw response unparsed.
     */
    @POST("lights/{selector}/effects/breathe")
    Single<ResponseBody> breathe(
            @Header("Authorization") String authorization,
            @Path("selector") String selector,
            @Body RequestBody body);

    @POST("lights/{selector}/effects/pulse")
    Single<ResponseBody> pulse(
            @Header("Authorization") String authorization,
            @Path("selector") String selector,
            @Body RequestBody body);
}
