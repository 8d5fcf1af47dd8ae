package com.renterex.autohue.Activities.hue.presenter;

import a.a.b.b_2;
import a.a.d.f;
import a.a.d.g;
import a.a.g.d;
import a.a.t;
import a.a.u;

import com.renterex.autohue.Activities.hue.repository.HueBridgeRepository;
import com.renterex.autohue.Activities.hue.view.HueEditView;
import com.renterex.autohue.Objects.HueGroup;
import com.renterex.autohue.Objects.HueLight;
import com.renterex.autohue.Objects.HueScene;
import com.renterex.autohue.db.Bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Presenter for the bridge selection screen. Results are only delivered while a view is attached,
 * and detach() cancels any bridge load still running.
 */
public class SelectorPresenterImpl implements SelectorPresenter {

    private HueBridgeRepository repository;
    private HueEditView view;

    private b_2 subscription;

    public SelectorPresenterImpl(HueEditView view) {
        this.view = view;
        repository = new HueBridgeRepository();
    }

    // Finds out whether a failed load was a connection or an authorization problem
    private void checkConnection(final Bridge bridge) {
        repository.isAuthorized(bridge)
                .b(a.a.i.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(new u<Boolean>() {
                    @Override
                    public void a(Boolean value) {
                        // The view is null after detach(), and the check can finish after that.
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
                    public void onSubscribe(b_2 d) {
                    }
                });

    }

    @Override
    public void loadBridges() {
        view.showBridgesLoading();
        repository.getBridges()
                .subscribeOn(a.a.i.a_2.b())
                .observeOn(a.a.a.b.a_2.a())
                .subscribe(new f<List<Bridge>>() {
                    @Override
                    public void a(List<Bridge> bridges) throws Exception {
                        // Can complete after detach(), so a null view has to be tolerated.
                        if (view != null)
                            view.showBridges(bridges);
                    }
                });
    }

    @Override
    public void loadBridge(final Bridge bridge) {
        view.showBridgeLoading(bridge);

        // Dispose of old subscription if still busy
        if (subscription != null)
            subscription.dispose();

        // Load lights
        t<Map<String, HueLight>> lights =
                repository
                        .getLights(bridge)
                        .b(new g<Map<String, HueLight>, Map<String, HueLight>>() {
                            @Override
                            public Map<String, HueLight> a(Map<String, HueLight> lights1) throws Exception {
                                // Each light stores its own map key. This keeps the id available
                                // once the light is taken out of the map.
                                for (Map.Entry<String, HueLight> entry : lights1.entrySet()) {
                                    entry.getValue().setPosition(entry.getKey());
                                }

                                return lights1;
                            }
                        });

        // Load groups, with an extra group "0" that stands for all lights
        t<Map<String, HueGroup>> groups =
                repository
                        .getGroups(bridge)
                        .b(new g<Map<String, HueGroup>, Map<String, HueGroup>>() {
                            @Override
                            public Map<String, HueGroup> a(Map<String, HueGroup> groups) throws Exception {
                                HueGroup allLights = new HueGroup();
                                allLights.setName("All Lights");
                                List<String> lightsIds = new ArrayList<>();
                                lightsIds.add("All");
                                allLights.setLights(lightsIds);

                                // This writes into the map from the repository before it is
                                // copied.
                                groups.put("0", allLights);

                                // A TreeMap orders the groups by their string keys, so "0" comes
                                // first. The order is lexicographic, not numeric: "0", "1", "10",
                                // "2".
                                return new TreeMap<>(groups);
                            }
                        });

        t<Map<String, HueScene>> scenes =
                repository
                        .getScenes(bridge);

        // The order matters: the combiner below casts objects[0] to lights, objects[1] to groups
        // and objects[2] to scenes.
        List<t<?>> sources = new ArrayList<>(3);
        sources.add(lights);
        sources.add(groups);
        sources.add(scenes);

        subscription =
                t.a(sources, new g<Object[], HueEditView.BridgeData>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public HueEditView.BridgeData a(Object[] objects) throws Exception {
                        Map<String, HueLight> hueLights = (Map<String, HueLight>) objects[0];
                        Map<String, HueGroup> groups = (Map<String, HueGroup>) objects[1];
                        Map<String, HueScene> scenes = (Map<String, HueScene>) objects[2];

                        return new HueEditView.BridgeData(hueLights, groups, scenes);
                    }
                })
                        .b(a.a.i.a_2.b())
                        .a(a.a.a.b.a_2.a())
                        .c(new d<HueEditView.BridgeData>() {
                            @Override
                            public void a(HueEditView.BridgeData bridgeData) {
                                if (view != null)
                                    view.showBridgeData(bridgeData);
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (view != null)
                                    if (e instanceof IllegalStateException) {
                                        checkConnection(bridge);
                                    } else
                                        view.showError(HueEditView.LoadError.CONNECTION_ERROR);
                            }
                        });
    }

    @Override
    public void selectLights(Bridge bridge, List<String> lightIds, String bridgeName) {

        // An empty selection never reaches the repository; the view is told that nothing is
        // selected.
        if (lightIds.isEmpty()) {
            view.showNothingSelected(HueEditView.TestTargetType.LIGHT);
        } else {
            repository.testLights(bridge, lightIds, bridgeName)
                    .b(a.a.i.a_2.b())
                    .b();
        }
    }

    /**
     * After this call the presenter holds neither a view nor a repository, so it must not be used
     * again.
     */
    @Override
    public void detach() {
        view = null;
        repository = null;

        if (subscription != null)
            subscription.dispose();
    }

    @Override
    public void selectGroups(Bridge bridge, List<String> groupIds, String bridgeName) {

        if (groupIds.isEmpty()) {
            view.showNothingSelected(HueEditView.TestTargetType.GROUP);
        } else {
            repository.testGroups(bridge, groupIds, bridgeName)
                    .b(a.a.i.a_2.b())
                    .b();
        }
    }
}
