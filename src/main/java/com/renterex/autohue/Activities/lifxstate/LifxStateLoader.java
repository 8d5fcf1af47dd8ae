/*
 * Fetches the lights of a LIFX cloud account with Retrofit and RxJava and reports the outcome to a
 * listener. The constructor builds the HTTP service once. Each loadLights call cancels any request
 * still running, signals loading, runs the request on an IO thread and delivers the result on the
 * Android main thread. A non-empty list is shown and its token saved, an empty list shows the
 * no-lights state, and a failure shows an error message.
 */
package com.renterex.autohue.Activities.lifxstate;

import io.reactivex.observers.DisposableSingleObserver;

import com.renterex.autohue.AutoHueApplication;
import com.renterex.autohue.Objects.LifxState;
import com.renterex.autohue.service.LifxService;

import java.util.List;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class LifxStateLoader {

    private final LifxService lifxService;
    private io.reactivex.disposables.Disposable disposable;
    private LifxStateListener listener;

    public LifxStateLoader(LifxStateListener listener) {
        this.listener = listener;

        // The base URL ends with a slash, as Retrofit needs for relative endpoint paths. JSON is
        // parsed with Gson, and calls come back as RxJava 2 types over the application's shared
        // HTTP client.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(com.renterex.autohue.Objects.Constants.LIFX_API_BASE + "/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(AutoHueApplication.getHttpClient())
                .build();

        lifxService = retrofit.create(LifxService.class);
    }

    private String authorizationHeader(String token) {
        return "Bearer " + token;
    }

    public void loadLights(final String token) {
        // Disposing the previous request means only the latest call reaches the listener, so a
        // slow earlier response cannot overwrite newer results.
        if (disposable != null) {
            disposable.dispose();
        }

        listener.showLoading();
        disposable = lifxService.getLights(authorizationHeader(token))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<LifxState>>() {
                    @Override
                    public void onSuccess(List<LifxState> data) {
                        if (listener != null) {
                            if (data.isEmpty()) {
                                listener.showNoLights();
                            } else {
                                listener.showLights(data);
                                // The token is saved only after it returned at least one light, so
                                // an attempt that comes back empty or fails does not save it.
                                listener.saveCloudToken(token);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        timber.log.Timber.e(throwable, "Failed to retrieve lifx lights");
                        if (listener != null) {
                            // A 401 from the API gets a message that points at the token. Any
                            // other failure, network errors included, gets a generic message.
                            if (throwable instanceof HttpException && ((HttpException) throwable).code() == 401) {
                                listener.showError("Could not retrieve lights: Unauthorized.\nPlease check your LIFX cloud api token.");
                            } else {
                                listener.showError("Failed to retrieve lights");
                            }
                        }
                    }
                });
    }
}
