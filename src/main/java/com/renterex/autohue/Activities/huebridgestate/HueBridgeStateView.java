/*
 * Defines the contract the presenter uses to drive the bridge screen: loading, a typed error, the
 * bridge list and one bridge's info, each as a separate display call.
 */
package com.renterex.autohue.Activities.huebridgestate;

import com.renterex.autohue.Objects.BridgeInfo;
import com.renterex.autohue.db.Bridge;

import java.util.List;

public interface HueBridgeStateView {
	void showLoading();

	void showError(ErrorType errorType);

	void showBridgeInfo(BridgeInfo bridgeInfo);

	void showLoadingForBridge(Bridge bridge);

	void showBridges(List<Bridge> bridges);

	enum ErrorType {
		CONNECTION_ERROR, AUTHORIZATION_ERROR
	}
}
