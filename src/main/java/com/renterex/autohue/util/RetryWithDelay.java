/*
 * Function for RxJava retryWhen: each error the source emits is mapped either to a timer, whose
 * emission after delayMillis makes retryWhen resubscribe, or, once the retry limit is reached, to
 * that error, which ends the stream.
 */
package com.renterex.autohue.util;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class RetryWithDelay implements Function<Observable<? extends Throwable>,
        Observable<?>> {

    private final int maxRetries;
    private final int delayMillis;
    /**
     * Counts every error this instance has seen and is never reset, so one instance should serve
     * one retried stream.
     */
    private int attempts;

    public RetryWithDelay(final int maxRetries, final int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
        this.attempts = 0;
    }


    @Override
    public Observable<?> apply(Observable<? extends Throwable> errors) {
        return errors.flatMap(new Function<Throwable, Observable<?>>() {

            @Override
            public Observable<?> apply(Throwable throwable) {
                // The pre-increment counts the current failure first: with maxRetries 3, the first
                // and second errors retry, and the third is passed on, giving at most two retries.
                if (++attempts < maxRetries) {
                    // Emitting after the delay makes the source get retried
                    return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                }

                // Max retries hit. Just pass the error along.
                return Observable.error(throwable);
            }
        });
    }

}
