package com.renterex.autohue.Activities.managehuebridge.presenter;

import com.renterex.autohue.db.Bridge;

/**
 * A presenter for the manage bridge view
 */
public interface ManageBridgePresenter {

    /**
     * Gets bridges from the repository, and calls a related function in the view if the bridges list is empty
     */
    void loadBridges();

    /**
     * Deletes the given bridge from the repository and reloads the bridges afterwards
     */
    void deleteBridge(Bridge bridge);

    /**
     * Tries to connect to a bridge at the IP given, and shows an error if the address is empty or the connection fails
     */
    void connectBridge(String ip);

    /**
     * Sends a call to the discover service and subscribes to it
     */
    void discoverBridges();

    /**
     * Cancels connection if it is happening, aka unsubscribes from the pending subscription
     */
    void cancelConnection();

    /**
     * Sets view, service and repository to null, and disposes the pending connection subscription afterwards
     */
    void destroy();
}
