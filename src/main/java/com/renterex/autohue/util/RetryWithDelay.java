package com.renterex.autohue.util;

import a.a.l;

import java.util.concurrent.TimeUnit;

public class RetryWithDelay implements a.a.d.g<l<? extends Throwable>,
        l<?>> {

    private final int maxRetries;
    private final int delayMillis;
    private int attempts;

    public RetryWithDelay(final int maxRetries, final int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
        this.attempts = 0;
    }


    @Override
    public l<?> a(l<? extends Throwable> errors) {
        return errors.flatMap(new a.a.d.g<Throwable, l<?>>() {

            @Override
            public l<?> a(Throwable throwable) {
                // attempts counts every error and maxRetries caps the total number of runs. With
                // maxRetries 3, the first two errors each retry after delayMillis and the third
                // error is passed on.
                if (++attempts < maxRetries) {
                    // Emitting after the delay makes the source get retried
                    return l.timer(delayMillis, TimeUnit.MILLISECONDS);
                }

                // Max retries hit. Just pass the error along.
                return l.error(throwable);
            }
        });
    }

}
