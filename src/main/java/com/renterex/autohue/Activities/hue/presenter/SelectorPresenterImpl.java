/*
 * Loads bridge data in the background through HueBridgeRepository and hands the results to a
 * HueEditView on the Android main thread. loadBridge combines lights, groups and scenes into one
 * BridgeData. Before that it tags each light with its key and adds an all-lights group under key
 * "0". If that combined load fails with an IllegalStateException, a follow-up whitelist check
 * chooses between a connection error and an authorization error. Callbacks check the view for null
 * because detach clears it, and detach also disposes the running bridge load; the load methods
 * need a presenter that has not been detached, since detach also drops the repository.
 */
package com.renterex.autohue.Activities.hue.presenter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.Single;
import io.reactivex.SingleObserver;

import com.renterex.autohue.Activities.hue.bridge.HueBridgeRepository;
import com.renterex.autohue.Activities.hue.view.HueEditView;
import com.renterex.autohue.Objects.HueGroup;
import com.renterex.autohue.Objects.HueLight;
import com.renterex.autohue.Objects.HueScene;
import com.renterex.autohue.db.Bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SelectorPresenterImpl implements SelectorPresenter {

    private HueBridgeRepository repository;
    private HueEditView view;

    /**
     * Only the latest loadBridge subscription is kept here. The loads started by loadBridges and
     * checkConnection are not tracked, so their callbacks rely on the view null check instead.
     */
    private Disposable subscription;

    public SelectorPresenterImpl(HueEditView view) {
        this.view = view;
        repository = new HueBridgeRepository();
    }

    // Finds out whether a failed load was a connection or an authorization problem
    private void checkConnection(final Bridge bridge) {
        repository.isWhitelisted(bridge)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean value) {
                        // A true result maps to CONNECTION_ERROR and false maps to
                        // AUTHORIZATION_ERROR.
                        if (view != null)
                            if (value)
                                view.showError(HueEditView.LoadError.CONNECTION_ERROR);
                            else
                                view.showError(HueEditView.LoadError.AUTHORIZATION_ERROR);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null)
                            view.showError(HueEditView.LoadError.CONNECTION_ERROR);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });

    }

    @Override
    public void loadBridges() {
        // The empty state is shown before the request starts and stays until the list arrives or
        // the load fails.
        view.showNoBridges();
        repository.getBridges()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Bridge>>() {
                    @Override
                    public void accept(List<Bridge> bridges) throws Exception {
                        if (view != null)
                            view.showBridges(bridges);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        if (view != null)
                            view.showError(HueEditView.LoadError.CONNECTION_ERROR);
                    }
                });
    }

    @Override
    public void loadBridge(final Bridge bridge) {
        // The view learns of the choice at once, before any of the bridge's data has loaded.
        view.showBridgeSelected(bridge);

        // Dispose of old subscription if still busy
        if (subscription != null)
            subscription.dispose();

        // Load lights
        Single<Map<String, HueLight>> lights =
                repository
                        .getLights(bridge)
                        .map(new Function<Map<String, HueLight>, Map<String, HueLight>>() {
                            @Override
                            public Map<String, HueLight> apply(Map<String, HueLight> lights) throws Exception {
                                for (Map.Entry<String, HueLight> entry : lights.entrySet()) {
                                    // Each light stores its own map key through setPosition, so
                                    // later code can find the key from the light object.
                                    entry.getValue().setPosition(entry.getKey());
                                }

                                return lights;
                            }
                        });

        // Load groups, with an extra group "0" that stands for all lights
        Single<Map<String, HueGroup>> groups =
                repository
                        .getGroups(bridge)
                        .map(new Function<Map<String, HueGroup>, Map<String, HueGroup>>() {
                            @Override
                            public Map<String, HueGroup> apply(Map<String, HueGroup> groups) throws Exception {
                                HueGroup allLights = new HueGroup();
                                allLights.setName("All Lights");
                                List<String> lightsIds = new ArrayList<>();
                                lightsIds.add("All");
                                allLights.setLights(lightsIds);

                                // put replaces any group the bridge already returned under key
                                // "0".
                                groups.put("0", allLights);

                                // The TreeMap sorts keys as strings, so "0" comes first and "10"
                                // sorts before "2".
                                return new TreeMap<>(groups);
                            }
                        });

        Single<Map<String, HueScene>> scenes =
                repository
                        .getScenes(bridge);

        // The order in which the sources are added fixes the indices read in the zip function: 0
        // for lights, 1 for groups and 2 for scenes.
        List<Single<?>> sources = new ArrayList<>(3);
        sources.add(lights);
        sources.add(groups);
        sources.add(scenes);

        subscription =
                Single.zip(sources, new Function<Object[], HueEditView.BridgeData>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public HueEditView.BridgeData apply(Object[] objects) throws Exception {
                        Map<String, HueLight> hueLights = (Map<String, HueLight>) objects[0];
                        Map<String, HueGroup> groups = (Map<String, HueGroup>) objects[1];
                        Map<String, HueScene> scenes = (Map<String, HueScene>) objects[2];

                        return new HueEditView.BridgeData(hueLights, groups, scenes);
                    }
                })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<HueEditView.BridgeData>() {
                            @Override
                            public void onSuccess(HueEditView.BridgeData bridgeData) {
                                if (view != null)
                                    view.showData(bridgeData);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Only an IllegalStateException leads to the whitelist check. Any
                                // other failure is reported straight away as a connection error.
                                if (view != null)
                                    if (e instanceof IllegalStateException) {
                                        checkConnection(bridge);
                                    } else
                                        view.showError(HueEditView.LoadError.CONNECTION_ERROR);
                            }
                        });
    }

    @Override
    public void selectLights(Bridge bridge, List<String> lightIds, String state) {

        // An empty list is reported to the view as a test error and no request is sent. Otherwise
        // the request runs on the io scheduler with no observer, so its outcome is not reported.
        if (lightIds.isEmpty()) {
            view.showTestError(HueEditView.TestTargetType.LIGHT);
        } else {
            repository.setLightStates(bridge, lightIds, state)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe();
        }
    }

    @Override
    public void detach() {
        // The view is cleared first so callbacks already queued on the main thread find it null
        // and drop their results.
        view = null;
        repository = null;

        if (subscription != null)
            subscription.dispose();
    }

    @Override
    public void selectGroups(Bridge bridge, List<String> groupIds, String state) {

        // The same empty-list check as selectLights, but the error is reported with the GROUP
        // target type.
        if (groupIds.isEmpty()) {
            view.showTestError(HueEditView.TestTargetType.GROUP);
        } else {
            repository.setGroupStates(bridge, groupIds, state)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe();
        }
    }
}
