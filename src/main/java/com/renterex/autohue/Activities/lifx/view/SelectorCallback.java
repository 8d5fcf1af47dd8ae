/*
 * Callbacks for a light loader to report progress: loading started, lights loaded, an empty
 * result, load or other errors, and an accepted token.
 */
package com.renterex.autohue.Activities.lifx.view;

import com.renterex.autohue.Objects.LifxState;

import java.util.List;

public interface SelectorCallback {

    void onLoadError(String message);

    void onLightsLoaded(List<LifxState> lights);

    void onError(String errorMessage);

    void onLoading();

    void onTokenAccepted(String token);

    void onEmpty();

}
