/*
 * Display callbacks of the bridge manager screen: scanning, connecting, listing or choosing
 * bridges, empty state, and errors.
 */
package com.renterex.autohue.Activities.managehuebridge;

import com.renterex.autohue.db.Bridge;

import java.util.List;

public interface ManageBridgeView {
    void showScanning();
    void showBridges(List<Bridge> bridges);
    void showConnecting();
    void showBridgeChooser(List<Bridge> bridges);
    void showEmptyView();
    void showDiscoveryError();
    void showInvalidAddress();
    void showAuthError();

}
