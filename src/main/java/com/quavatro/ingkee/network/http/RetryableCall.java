/*
 * Wraps a Call in a cold Observable built from HttpCallOnSubscribe, buffering emissions for slow
 * subscribers. retryWhen decides what an onError does. With retries enabled and a policy set, it
 * waits the policy's delay and resubscribes, which starts a fresh Call, up to the policy's count;
 * otherwise the error passes straight through. Only errors sent to onError are retried, not
 * results that carry an error message.
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.network.http.RetryPolicy;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import rx.Emitter;
import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class RetryableCall {

    private Call call;
    private OkHttpClient client;
    private boolean retryEnabled;
    private RetryPolicy retryPolicy;

    /**
     * Retries stay off until both setRetryEnabled(true) and a policy have been given.
     */
    public RetryableCall(OkHttpClient client, Call call) {
        this.retryEnabled = false;
        this.client = client;
        this.call = call;
    }

    public static RetryableCall create(OkHttpClient client, Call call) {
        return new RetryableCall(client, call);
    }

    public RetryableCall setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
        return this;
    }

    public RetryableCall setRetryPolicy(RetryPolicy policy) {
        this.retryPolicy = policy;
        return this;
    }

    public Observable<HttpResult> execute() {
        // BUFFER keeps the single result until downstream requests it.
        return Observable.create(new HttpCallOnSubscribe(client, call), Emitter.BackpressureMode.BUFFER)
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> attempts) {
                        // Without retry enabled and a policy, the first error ends the Observable.
                        if (retryEnabled && null != retryPolicy) {
                            // With maxRetryCount 2, errors 1 and 2 wait getRetryDelayMillis(1) and
                            // getRetryDelayMillis(2) before resubscribing, and error 3 is paired
                            // with 3 and re-thrown. With 0, the first error is re-thrown at once.
                            final int maxRetryCount = retryPolicy.getMaxRetryCount();
                            // One value more than the retries, so the error after the last
                            // retry is passed on instead of ending the Observable empty.
                            return attempts
                                    .zipWith(Observable.range(1, maxRetryCount + 1), new Func2<Throwable, Integer, Object[]>() {
                                        @Override
                                        public Object[] call(Throwable throwable, Integer integer) {
                                            return new Object[]{throwable, integer};
                                        }
                                    })
                                    .flatMap(new Func1<Object[], Observable<Long>>() {
                                        @Override
                                        public Observable<Long> call(Object[] attempt) {
                                            int i = (Integer) attempt[1];
                                            if (i > maxRetryCount) {
                                                return Observable.error((Throwable) attempt[0]);
                                            }
                                            // The timer's single value tells retryWhen to
                                            // resubscribe once it fires.
                                            return Observable.timer(retryPolicy.getRetryDelayMillis(i), TimeUnit.MILLISECONDS);
                                        }
                                    });
                        }
                        // Turning each error into Observable.error ends the stream with that same
                        // error.
                        return attempts.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                return Observable.error(throwable);
                            }
                        });
                    }
                });
    }
}
