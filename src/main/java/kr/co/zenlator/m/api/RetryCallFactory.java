/*
 * Holds retry settings as an RxJava SingleTransformer so they can be applied through compose.
 * apply passes the upstream Single and every stored setting to ApiManagerKt.applyRetry, which
 * builds the retrying Single.
 */
package kr.co.zenlator.m.api;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.core.SingleTransformer;

/**
 * 네트워크 API Retry 재시도 Factory
 */
public final class RetryCallFactory implements SingleTransformer {

    public final Function1[] retryConditions;
    public final long initialDelay;
    public final TimeUnit timeUnit;
    public final Function1 onRetry;
    public final long maxDelay;

    /**
     * The constructor takes maxDelay before timeUnit, but applyRetry takes timeUnit before
     * retryConditions and maxDelay, so callers must keep to the order used here.
     */
    public RetryCallFactory(Function1[] retryConditions, long initialDelay,
                            long maxDelay, TimeUnit timeUnit, Function1 onRetry) {
        this.retryConditions = retryConditions;
        this.initialDelay = initialDelay;
        this.maxDelay = maxDelay;
        this.timeUnit = timeUnit;
        this.onRetry = onRetry;
    }

    @Override
    public SingleSource apply(final Single upstream) {
        return ApiManagerKt.applyRetry(onRetry, initialDelay,
                timeUnit, retryConditions, maxDelay, upstream);
    }
}
