/*
 * Contract for a presenter that loads bridges and one bridge's info, then detaches.
 */
package com.renterex.autohue.Activities.huebridgestate.presenter;

import com.renterex.autohue.db.Bridge;

public interface BridgeStatePresenter
{
    void loadBridges();
    void loadBridgeInfo(Bridge bridge);
    void detach();
}
