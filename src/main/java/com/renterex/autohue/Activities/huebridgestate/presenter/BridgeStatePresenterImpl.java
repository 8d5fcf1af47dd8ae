/*
 * Loads the stored bridges, and then the info of a chosen bridge, on the IO scheduler and delivers
 * each result to the view on the Android main thread. The constructor takes the view and creates
 * the repository. detach nulls both, and every callback checks the view first, so results that
 * arrive after detach are dropped. Only one bridge-info request stays active, because a new
 * request disposes the previous observer. When the info request fails with IllegalStateException,
 * a whitelist check decides whether the view shows an authorization error or a connection error.
 */
package com.renterex.autohue.Activities.huebridgestate.presenter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.SingleObserver;

import com.renterex.autohue.Activities.hue.bridge.HueBridgeRepository;
import com.renterex.autohue.Activities.huebridgestate.HueBridgeStateView;
import com.renterex.autohue.Objects.BridgeInfo;
import com.renterex.autohue.db.Bridge;

import java.util.List;

public class BridgeStatePresenterImpl implements BridgeStatePresenter
{
    /**
     * Cleared by detach. Callbacks read this field when they run, not when they subscribe.
     */
    private HueBridgeStateView view;
    private HueBridgeRepository repository;

    /**
     * Observer of the latest bridge-info request, kept so that a newer request or detach can
     * dispose it.
     */
    private DisposableSingleObserver<BridgeInfo> infoObserver;

    public BridgeStatePresenterImpl(HueBridgeStateView view)
    {
        this.view = view;
        this.repository = new HueBridgeRepository();
    }

    @Override
    public void loadBridges()
    {
        // Must run before detach, because view is null afterwards and this call would throw.
        view.showLoading();

        repository
                .getBridges()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Bridge>>()
                {
                    @Override
                    public void accept(List<Bridge> bridges) throws Exception
                    {
                        // Read through the outer instance at delivery time, so a list that arrives
                        // after detach is ignored.
                        if (BridgeStatePresenterImpl.this.view != null)
                            BridgeStatePresenterImpl.this.view.showBridges(bridges);
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable e) throws Exception
                    {
                        if (BridgeStatePresenterImpl.this.view != null)
                            BridgeStatePresenterImpl.this.view.showError(HueBridgeStateView.ErrorType.CONNECTION_ERROR);
                    }
                });
    }

    @Override
    public void loadBridgeInfo(final Bridge bridge)
    {
        view.showLoadingForBridge(bridge);

        // Disposing the old observer stops a slower reply for the previously chosen bridge from
        // overwriting this bridge's info.
        if (infoObserver != null)
            infoObserver.dispose();

        infoObserver = new DisposableSingleObserver<BridgeInfo>()
        {
            @Override
            public void onSuccess(BridgeInfo bridgeInfo)
            {
                if (view != null)
                    view.showBridgeInfo(bridgeInfo);
            }

            @Override
            public void onError(Throwable e)
            {
                timber.log.Timber.e(e, "Failed to retrieve bridge info");

                // An IllegalStateException triggers a second lookup. Any other failure is shown
                // directly as a connection error.
                if (view != null)
                    if (e instanceof IllegalStateException)
                        checkAuthorization(bridge);
                    else
                        view.showError(HueBridgeStateView.ErrorType.CONNECTION_ERROR);
            }
        };

        repository
                .getBridgeInfo(bridge)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(infoObserver);
    }

    @Override
    public void detach()
    {
        view = null;
        repository = null;

        if (infoObserver != null)
            infoObserver.dispose();
    }

    /**
     * Reached only from the info error path while the view is still attached, so repository is
     * still set when this runs.
     */
    private void checkAuthorization(Bridge bridge)
    {
        repository
                .isWhitelisted(bridge)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>()
                {
                    @Override
                    public void onSuccess(Boolean authorized)
                    {
                        if (view != null)
                        {
                            // An authorized bridge that still failed points to a connection problem
                            if (authorized)
                                view.showError(HueBridgeStateView.ErrorType.CONNECTION_ERROR);
                            else
                                view.showError(HueBridgeStateView.ErrorType.AUTHORIZATION_ERROR);
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        if (view != null)
                            view.showError(HueBridgeStateView.ErrorType.CONNECTION_ERROR);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable)
                    {
                    }
                });
    }
}
