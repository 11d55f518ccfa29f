package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.network.http.RetryPolicy;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import rx.Emitter;
import rx.Observable;
import rx.functions.Func1;
import rx.m.q;

/**
 * Wraps an HTTP call as an Observable that can retry on error; retry is off by default.
 */
public class RetryableCall {

    private Call call;
    private OkHttpClient client;
    private boolean retryEnabled;
    private RetryPolicy retryPolicy;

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
        // Each resubscription runs HttpCallOnSubscribe again, which sends a new Call. Only errors
        // passed to onError, which there means timeouts, reach retryWhen. BUFFER holds emissions
        // until they are consumed.
        return Observable.a(new HttpCallOnSubscribe(client, call), Emitter.BackpressureMode.BUFFER)
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> attempts) {
                        // Without retry enabled and a policy, the error stream is handed back
                        // unchanged.
                        if (retryEnabled && null != retryPolicy) {
                            return attempts
                                    .a(Observable.a(1, retryPolicy.getMaxRetryCount()), new q<Throwable, Integer, Integer>() {
                                        @Override
                                        public Integer a(Throwable throwable, Integer integer) {
                                            return integer;
                                        }
                                    })
                                    .d(new Func1<Integer, Observable<Long>>() {
                                        @Override
                                        public Observable<Long> call(Integer i) {
                                            // Waits getRetryDelayMillis(i) before the
                                            // resubscription paired with value i.
                                            return Observable.b(retryPolicy.getRetryDelayMillis(i), TimeUnit.MILLISECONDS);
                                        }
                                    });
                        }
                        return attempts;
                    }
                });
    }
}
