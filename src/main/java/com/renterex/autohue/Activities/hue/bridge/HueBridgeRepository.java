/*
 * Talks to a Hue bridge over its local HTTP API and keeps paired bridges in the local database,
 * returning RxJava types throughout. Each network method builds a fresh Retrofit service from the
 * bridge's IP and stored secret, and all of them share the OkHttpClient from AutoHueApplication,
 * so the application's onCreate must have run first. Network and database work starts only when
 * the returned stream is subscribed. Several operators call blockingGet internally, so subscribers
 * should run them on a background scheduler.
 */
package com.renterex.autohue.Activities.hue.bridge;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import android.accounts.AuthenticatorException;
import android.os.Build;

import com.renterex.autohue.AutoHueApplication;
import com.renterex.autohue.Objects.AuthorizationResponse;
import com.renterex.autohue.Objects.BridgeInfo;
import com.renterex.autohue.Objects.HueBridgeConfig;
import com.renterex.autohue.Objects.HueGroup;
import com.renterex.autohue.Objects.HueLight;
import com.renterex.autohue.Objects.HueScene;
import com.renterex.autohue.db.Bridge;
import com.renterex.autohue.service.BridgeConnectService;
import com.renterex.autohue.service.PhilipsHueService;
import com.renterex.autohue.util.NetworkUtils;
import com.renterex.autohue.util.RetryWithDelay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HueBridgeRepository {

    public HueBridgeRepository() {
    }

    /**
     * Pairs with the bridge at ip. It posts the device type to the bridge root and takes the first
     * reply entry. An authorized reply becomes a Bridge holding the ip, the username returned as
     * the secret, and the bridge id from a blocking config request. Any error resubscribes from
     * the POST whenever RetryWithDelay's handler emits.
     */
    public Observable<Bridge> connectToBridge(final String ip) {
        // This client exists only for the getConfigRx call that reads the bridge id during
        // pairing.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + ip + "/api/newdeveloper/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(AutoHueApplication.getHttpClient())
                .build();

        final PhilipsHueService hueService = retrofit.create(PhilipsHueService.class);

        // newBuilder keeps the converter, call adapter and client, and changes only the base URL
        // to the bridge root.
        final BridgeConnectService connectService = retrofit
                .newBuilder()
                .baseUrl("http://" + ip + "/")
                .build()
                .create(BridgeConnectService.class);

        final HashMap<String, Object> body = new HashMap<>();
        // For a device whose model string is X, the body sent is {"devicetype": "autohue#X"}.
        body.put("devicetype", "autohue#" + Build.MODEL);

        return connectService.connectToBridgeRx(body)
                .map(new io.reactivex.functions.Function<List<AuthorizationResponse>, AuthorizationResponse>() {
                    @Override
                    public AuthorizationResponse apply(List<AuthorizationResponse> authorizationResponses) throws Exception {
                        // An empty reply list makes get(0) throw, and that error reaches retryWhen
                        // the same way a network failure does.
                        return authorizationResponses.get(0);
                    }
                })
                .map(new io.reactivex.functions.Function<AuthorizationResponse, Bridge>() {
                    @Override
                    public Bridge apply(AuthorizationResponse authorizationResponse) throws Exception {
                        if (authorizationResponse.isAuthorized()) {
                            // blockingGet runs the config request synchronously on the thread
                            // running this map.
                            return new Bridge(ip, authorizationResponse.getSuccess().getUsername(),
                                    hueService.getConfigRx().blockingGet().getBridgeid());
                        } else {
                            // Throwing turns an unauthorized reply into onError, so it is retried
                            // like any other failure.
                            throw new AuthenticatorException("Could not authorize with bridge");
                        }
                    }
                })
                .retryWhen(new RetryWithDelay(11, 3000));
    }

    /**
     * Nothing is saved until the Completable is subscribed, and an exception from the DAO arrives
     * as onError.
     */
    public Completable saveBridge(final Bridge bridge) {
        return Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                AutoHueApplication.getDatabase()
                        .getBridgeDao()
                        .save(bridge);
            }
        });
    }

    /**
     * Deferred in the same way as saveBridge, and deletes nothing until it is subscribed.
     */
    public Completable deleteBridge(final Bridge bridge) {
        return Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                AutoHueApplication.getDatabase()
                        .getBridgeDao()
                        .delete(bridge);
            }
        });
    }

    /**
     * Each subscription runs a new loadAll and emits the whole table as a single list.
     */
    public Observable<List<Bridge>> getBridges() {
        return Observable.fromCallable(new Callable<List<Bridge>>() {
            @Override
            public List<Bridge> call() throws Exception {
                return AutoHueApplication.getDatabase()
                        .getBridgeDao()
                        .loadAll();
            }
        });
    }

    /**
     * Sends the same state JSON to each light position in list order, and each request blocks
     * until it responds. toList returns the response bodies in the same order. An empty list emits
     * an empty list without any request. The first failure ends the Single with an error, and
     * later lights are not sent.
     */
    public Single<List<ResponseBody>> setLightStates(Bridge bridge, List<String> lightPositions, final String state) {
        final PhilipsHueService listHueService = new Retrofit.Builder()
                .baseUrl("http://" + bridge.getIpAddress() + "/api/" + bridge.getSecret() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(AutoHueApplication.getHttpClient())
                .build()
                .create(PhilipsHueService.class);

        return Observable.fromIterable(lightPositions)
                .map(new io.reactivex.functions.Function<String, ResponseBody>() {
                    @Override
                    public ResponseBody apply(String light) throws Exception {
                        // state is a raw JSON string, and it is wrapped in a new request body for
                        // each light.
                        return listHueService.setLightStateRx(light, NetworkUtils.jsonBody(state)).blockingGet();
                    }
                })
                .toList();
    }

    /**
     * Same as setLightStates, but each id in groupIds goes to setGroupStateRx, so the ids
     * are group keys.
     */
    public Single<List<ResponseBody>> setGroupStates(Bridge bridge, List<String> groupIds, final String state) {
        final PhilipsHueService listHueService = new Retrofit.Builder()
                .baseUrl("http://" + bridge.getIpAddress() + "/api/" + bridge.getSecret() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(AutoHueApplication.getHttpClient())
                .build()
                .create(PhilipsHueService.class);

        return Observable.fromIterable(groupIds)
                .map(new io.reactivex.functions.Function<String, ResponseBody>() {
                    @Override
                    public ResponseBody apply(String group) throws Exception {
                        return listHueService.setGroupStateRx(group, NetworkUtils.jsonBody(state)).blockingGet();
                    }
                })
                .toList();
    }

    /**
     * The map keys are the bridge's light ids. Unlike getBridgeInfo, this does not copy them into
     * each HueLight's position.
     */
    public Single<Map<String, HueLight>> getLights(final Bridge bridge) {
        return new Retrofit.Builder()
                .baseUrl("http://" + bridge.getIpAddress() + "/api/" + bridge.getSecret() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(AutoHueApplication.getHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(PhilipsHueService.class)
                .getLightsRx();
    }

    /**
     * Returns groups keyed by group id, and their position fields are also left unset.
     */
    public Single<Map<String, HueGroup>> getGroups(Bridge bridge) {
        return new Retrofit.Builder()
                .baseUrl("http://" + bridge.getIpAddress() + "/api/" + bridge.getSecret() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(AutoHueApplication.getHttpClient())
                .build()
                .create(PhilipsHueService.class)
                .getGroupsRx();
    }

    public Single<Map<String, HueScene>> getScenes(final Bridge bridge) {
        return new Retrofit.Builder()
                .baseUrl("http://" + bridge.getIpAddress() + "/api/" + bridge.getSecret() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(AutoHueApplication.getHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(PhilipsHueService.class)
                .getScenesRx();
    }

    /**
     * Logs the bridge, fetches the full bridge info, then copies each map key into its value's
     * position. For example, the light under key "3" gets setPosition("3"), so each light and
     * group object carries its own id.
     */
    public Single<BridgeInfo> getBridgeInfo(final Bridge bridge) {
        timber.log.Timber.d(bridge.toString());
        return new Retrofit.Builder()
                .baseUrl("http://" + bridge.getIpAddress() + "/api/" + bridge.getSecret() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(AutoHueApplication.getHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(PhilipsHueService.class)
                .getBridgeInfoRx()
                .map(new io.reactivex.functions.Function<BridgeInfo, BridgeInfo>() {
                    @Override
                    public BridgeInfo apply(BridgeInfo bridgeInfo) throws Exception {
                        for (Map.Entry<String, HueLight> light : bridgeInfo.getLights().entrySet()) {
                            light.getValue().setPosition(light.getKey());
                        }

                        for (Map.Entry<String, HueGroup> group : bridgeInfo.getGroups().entrySet()) {
                            group.getValue().setPosition(group.getKey());
                        }

                        return bridgeInfo;
                    }
                });
    }

    /**
     * Emits true only when the bridge config has a whitelist containing this bridge's secret as a
     * key. A null whitelist gives false, while a failed request gives an error rather than false.
     */
    public Single<Boolean> isWhitelisted(final Bridge bridge) {
        return new Retrofit.Builder()
                .baseUrl("http://" + bridge.getIpAddress() + "/api/" + bridge.getSecret() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(AutoHueApplication.getHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(PhilipsHueService.class)
                .getConfigRx()
                .flatMap(new io.reactivex.functions.Function<HueBridgeConfig, SingleSource<? extends Boolean>>() {
                    @Override
                    public SingleSource<? extends Boolean> apply(final HueBridgeConfig config) throws Exception {
                        // Wrapping the check in fromCallable acts like a plain map: it runs once,
                        // on the thread that delivers the config.
                        return Single.fromCallable(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                return config.getWhitelist() != null && config.getWhitelist().containsKey(bridge.getSecret());
                            }
                        });
                    }
                });
    }
}
