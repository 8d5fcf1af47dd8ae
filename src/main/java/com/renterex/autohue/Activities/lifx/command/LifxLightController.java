/*
 * Loads a user's LIFX lights from the cloud API and sends light or group commands back, reporting
 * results to a SelectorCallback. The constructor builds a Retrofit LifxService on the app's shared
 * HTTP client with Gson and RxJava 2 adapters. Every request carries a bearer value built from the
 * token, runs on the io scheduler and delivers on the Android main thread. loadLights keeps its
 * subscription so that a newer load cancels an older one, while sends use observers that only log
 * failures.
 */
package com.renterex.autohue.Activities.lifx.command;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import android.text.TextUtils;

import com.renterex.autohue.AutoHueApplication;
import com.renterex.autohue.Activities.lifx.LifxCommand;
import com.renterex.autohue.Activities.lifx.view.SelectorCallback;
import com.renterex.autohue.Objects.LifxState;
import com.renterex.autohue.service.LifxService;
import com.renterex.autohue.util.NetworkUtils;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Controller to have the activity/fragment retrieve lights from a given lifx api token and send
 * commands back.
 */
public class LifxLightController {

	/**
	 * Built once per controller, with every path relative to the LIFX base plus /v1/.
	 */
	private final LifxService service;
	/**
	 * Holds only the latest light load; send requests are not kept here.
	 */
	private Disposable pendingRequest;
	/**
	 * Receives every loading, result and error callback; the null checks in the load observers
	 * guard each call to it.
	 */
	private SelectorCallback view;

	public LifxLightController(SelectorCallback view) {
		this.view = view;
		service = new Retrofit.Builder()
				.baseUrl(com.renterex.autohue.Objects.Constants.LIFX_API_BASE + "/v1/")
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.client(AutoHueApplication.getHttpClient())
				.build().create(LifxService.class);
	}

	private String bearer(String token) {
		// For example, the token abc becomes "Bearer abc".
		return "Bearer " + token;
	}

	/**
	 * Start loading the lights for the given token.
	 *
	 * @param token which is given to the rest api endpoint to request data with
	 */
	public void loadLights(final String token) {
		// Disposing the earlier load stops its result, which may come from an older token, from
		// arriving after a newer request.
		if (pendingRequest != null) pendingRequest.dispose();
		// The loading state is shown right away, before the request is sent.
		view.onLoading();
		pendingRequest = service.getLights(bearer(token))
				.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribeWith(new DisposableSingleObserver<List<LifxState>>() {
					@Override
					public void onSuccess(List<LifxState> lifxStates) {
						if (view != null) {
							// An empty list goes to onEmpty and the token is not reported as
							// accepted; only a non-empty result triggers both onLightsLoaded and
							// onTokenAccepted.
							if (lifxStates.isEmpty()) {
								view.onEmpty();
							} else {
								view.onLightsLoaded(lifxStates);
								// The token that loaded the lights is handed on to be saved.
								view.onTokenAccepted(token);
							}
						}
					}

					@Override
					public void onError(Throwable e) {
						timber.log.Timber.e(e, "Failed to retrieve lifx lights");
						if (view != null) {
							// Only an HTTP 401 gets the unauthorized text; other status codes,
							// network failures and parse errors all get the generic message.
							if ((e instanceof HttpException) && (((HttpException) e).code()) == 401)
								view.onLoadError("Could not retrieve lights: Unauthorized.\nPlease check your LIFX cloud api token.");
							else view.onLoadError("Failed to retrieve lights");
						}
					}
				});
	}

	public void sendLightState(String token, List<String> lightIds, LifxCommand command, String jsonObject) {
		// An empty id list reports an error to the view and sends no request.
		if (lightIds.isEmpty()) view.onError("Please target at least one group");
		else {
			// Each id is prefixed and the results are joined by commas; for example, ids a and b
			// give "id:a,id:b", and a single id gives "id:a".
			String selector = "id:" + TextUtils.join(",id:", lightIds);
			RequestBody body = NetworkUtils.jsonBody(jsonObject);
			// The response body is ignored on success; failures are logged but not reported to the
			// view.
			DisposableSingleObserver<ResponseBody> observer = new DisposableSingleObserver<ResponseBody>() {
				@Override
				public void onSuccess(ResponseBody responseBody) {
				}

				@Override
				public void onError(Throwable e) {
					timber.log.Timber.e(e, "Failed to set lifx light state");
				}
			};
			// The four cases differ only in which service method they call, and each uses the same
			// selector and body. The subscriptions are not stored, so a send cannot be cancelled.
			switch (command) {
				case STATE:
					service.setState(bearer(token), selector, body)
							.subscribeOn(io.reactivex.schedulers.Schedulers.io())
							.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
							.subscribe(observer);
					break;
				case TOGGLE:
					service.toggle(bearer(token), selector, body)
							.subscribeOn(io.reactivex.schedulers.Schedulers.io())
							.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
							.subscribe(observer);
					break;
				case BREATHE:
					service.breathe(bearer(token), selector, body)
							.subscribeOn(io.reactivex.schedulers.Schedulers.io())
							.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
							.subscribe(observer);
					break;
				case PULSE:
					service.pulse(bearer(token), selector, body)
							.subscribeOn(io.reactivex.schedulers.Schedulers.io())
							.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
							.subscribe(observer);
					break;
			}
		}

	}

	/**
	 * Handle sending the command.
	 *
	 * @param groupIds   which ids to target
	 */
	public void sendGroupState(String token, List<String> groupIds, LifxCommand command, String jsonObject) {
		if (groupIds.isEmpty()) view.onError("Please target at least one group");
		else {
			// Same joining as for lights with a group prefix; for example, groups g1 and g2 give
			// "group_id:g1,group_id:g2".
			String selector = "group_id:" + TextUtils.join(",group_id:", groupIds);
			RequestBody body = NetworkUtils.jsonBody(jsonObject);
			// As with light sends, success is ignored and failures are only logged.
			DisposableSingleObserver<ResponseBody> observer = new DisposableSingleObserver<ResponseBody>() {
				@Override
				public void onSuccess(ResponseBody responseBody) {

				}

				@Override
				public void onError(Throwable e) {
					timber.log.Timber.e(e, "Failed to set lifx group state");
				}
			};
			// Matches the light switch above; only the selector format differs.
			switch (command) {
				case STATE:
					service.setState(bearer(token), selector, body)
							.subscribeOn(io.reactivex.schedulers.Schedulers.io())
							.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
							.subscribe(observer);
					break;
				case TOGGLE:
					service.toggle(bearer(token), selector, body)
							.subscribeOn(io.reactivex.schedulers.Schedulers.io())
							.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
							.subscribe(observer);
					break;
				case BREATHE:
					service.breathe(bearer(token), selector, body)
							.subscribeOn(io.reactivex.schedulers.Schedulers.io())
							.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
							.subscribe(observer);
					break;
				case PULSE:
					service.pulse(bearer(token), selector, body)
							.subscribeOn(io.reactivex.schedulers.Schedulers.io())
							.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
							.subscribe(observer);
					break;
			}
		}
	}


}
