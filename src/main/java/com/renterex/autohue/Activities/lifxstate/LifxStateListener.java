/*
 * Callbacks through which the LIFX light loader reports loading, errors, empty or filled light
 * lists, and a token to save.
 */
package com.renterex.autohue.Activities.lifxstate;

import com.renterex.autohue.Objects.LifxState;

import java.util.List;

public interface LifxStateListener {
    void showLoading();

    void showError(String text);

    void showNoLights();

    void showLights(List<LifxState> states);

    void saveCloudToken(String token);
}
