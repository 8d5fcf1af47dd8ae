/*
 * Contract between the selector presenter and the edit screen: the presenter reports the bridge
 * list, the no-bridge state, a load start, load errors, loaded data and test errors through these
 * callbacks.
 */
package com.renterex.autohue.Activities.hue.view;

import com.renterex.autohue.Objects.HueGroup;
import com.renterex.autohue.Objects.HueLight;
import com.renterex.autohue.Objects.HueScene;
import com.renterex.autohue.db.Bridge;

import java.util.List;
import java.util.Map;

public interface HueEditView {
    void showBridges(List<Bridge> bridges);

    void showNoBridges();

    void showBridgeSelected(Bridge bridge);

    void showError(LoadError error);

    void showData(BridgeData data);

    void showTestError(TestTargetType type);


    enum LoadError {
        CONNECTION_ERROR, AUTHORIZATION_ERROR
    }

    enum TestTargetType {
        LIGHT, GROUP
    }

    /**
     * Carries a bridge's lights, groups and scenes, each keyed by a string id, for showData.
     */
    class BridgeData {
        public final Map<String, HueLight> lights;
        public final Map<String, HueGroup> groups;
        public final Map<String, HueScene> scenes;

        public BridgeData(Map<String, HueLight> lights, Map<String, HueGroup> groups, Map<String, HueScene> scenes) {
            this.lights = lights;
            this.groups = groups;
            this.scenes = scenes;
        }
    }
}
