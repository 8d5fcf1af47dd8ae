/*
 * Drives the bridge management screen: it reads, saves and deletes stored bridges through
 * HueBridgeRepository, asks the Retrofit discovery service for bridges on the network, and reports
 * each outcome to the view. Every request runs on the io scheduler and delivers its result on the
 * Android main thread. A successful connection leads to a save, and a finished save or delete ends
 * in loadBridges, so the view is handed a freshly read list rather than an edited one. Besides the
 * three collaborators, connectionSubscription is the only shared state.
 */
package com.renterex.autohue.Activities.managehuebridge.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.renterex.autohue.Activities.hue.bridge.HueBridgeRepository;
import com.renterex.autohue.Activities.managehuebridge.ManageBridgeView;
import com.renterex.autohue.db.Bridge;
import com.renterex.autohue.service.BridgeDiscoverService;

import java.util.List;

/**
 * Holds the view, the discovery service and the bridge repository. Every callback checks the view
 * for null because destroy clears it while background work may still finish. Only the connection
 * subscription is stored, so cancelConnection and destroy stop only that work. Load, save, delete and
 * discovery subscriptions keep running.
 */
public class ManageBridgePresenterImpl implements ManageBridgePresenter {

    private ManageBridgeView view;
    private BridgeDiscoverService discoverService;

    private HueBridgeRepository hueConnector;
    /**
     * Set by connectBridge, and each call replaces the previous value. cancelConnection disposes
     * and clears it, while destroy disposes it but leaves the reference.
     */
    private Disposable connectionSubscription;

    public ManageBridgePresenterImpl(ManageBridgeView manageHueBridgeView) {
        this.view = manageHueBridgeView;
        // Retrofit builds an implementation of the discovery interface from the shared retrofit
        // instance.
        discoverService = BridgeDiscoverService.retrofit.create(BridgeDiscoverService.class);
        hueConnector = new HueBridgeRepository();
    }

    @Override
    public void loadBridges() {
        // The query runs on the Schedulers.io() scheduler, and results come back on the Android
        // main thread so the view is touched only from the UI thread.
        hueConnector.getBridges()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Bridge>>() {
                    @Override
                    public void accept(List<Bridge> bridges) throws Exception {
                        if (view != null) {
                            // Example: an empty list calls showEmptyView; a list of two bridges is
                            // logged and passed to showBridges.
                            if (bridges.isEmpty()) {
                                view.showEmptyView();
                            } else {
                                timber.log.Timber.d("Bridges: " + bridges);
                                view.showBridges(bridges);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable err) throws Exception {
                        // Load failures are only logged, so the view keeps whatever it showed
                        // before.
                        timber.log.Timber.e(err, "Could not load bridges");
                    }
                });
    }

    @Override
    public void deleteBridge(Bridge bridge) {
        // When the delete completes, the list is reloaded so the bridge disappears.
        hueConnector.deleteBridge(bridge)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        // destroy may have cleared the repository while the delete ran
                        if (view != null)
                            loadBridges();
                    }
                });
    }

    @Override
    public void connectBridge(String ip) {
        if (ip != null && ip.length() != 0) {
            // The view is used here without a null check, so connectBridge is meant to be called
            // while a view is attached.
            view.showConnecting();
            connectionSubscription = hueConnector.connectToBridge(ip)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bridge>() {
                        // From here the save runs as its own subscription, so cancelConnection
                        // after this point does not stop it.
                        @Override
                        public void accept(final Bridge bridge) throws Exception {
                            // This check also guards hueConnector, because destroy clears both in
                            // one main-thread call and this callback runs on the main thread.
                            if (view != null) {
                                // The save and the reload that follows run only while a view is
                                // still attached.
                                hueConnector.saveBridge(bridge)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                if (view != null)
                                                    loadBridges();
                                            }
                                        });
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable err) throws Exception {
                            // Any failure of the connect request, whatever its cause, is shown to
                            // the view as an authorization error.
                            timber.log.Timber.e(err, "Could not connect to bridge");
                            if (view != null) {
                                view.showAuthError();
                            }
                        }
                    });
        } else {
            view.showInvalidAddress();
        }
    }

    @Override
    public void discoverBridges() {
        // Like connectBridge, this touches the view directly before the request starts.
        view.showScanning();
        discoverService.findBridgesRx()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableObserver<List<Bridge>>() {
                    // Each emitted list goes to the chooser as it is, even when it is empty.
                    public void handleBridges(List<Bridge> bridges) {
                        if (view != null) {
                            view.showBridgeChooser(bridges);
                        }
                    }

                    @Override
                    public void onNext(List<Bridge> value) {
                        handleBridges(value);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Discovery failures go straight to the view and are not logged.
                        if (view != null) {
                            view.showDiscoveryError();
                        }
                    }

                    // Nothing to do here, because onNext has already handed the list to the
                    // chooser.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void cancelConnection() {
        // Disposing stops the pending connect, so neither its success nor its error callback runs.
        // Clearing the field makes a second call do nothing.
        if (connectionSubscription != null && !connectionSubscription.isDisposed()) {
            connectionSubscription.dispose();
        }
        connectionSubscription = null;
    }

    @Override
    public void destroy() {
        // After this, any later cancelConnection finds the subscription already disposed and only
        // clears the field.
        view = null;
        discoverService = null;
        hueConnector = null;
        if (connectionSubscription != null && !connectionSubscription.isDisposed()) {
            connectionSubscription.dispose();
        }
    }
}
