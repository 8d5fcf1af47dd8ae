/*
 * Operations a view calls to load bridges and their contents, send a state string to chosen lights
 * or groups, and release the view.
 */
package com.renterex.autohue.Activities.hue.presenter;

import com.renterex.autohue.db.Bridge;

import java.util.List;

public interface SelectorPresenter {

    void loadBridges();
    void loadBridge(Bridge bridge);
    void selectLights(Bridge bridge, List<String> lightIds, String data);
    void detach();
    void selectGroups(Bridge bridge, List<String> groupIds, String data);
}
