/*
 * Bridges an OkHttp request to an RxJava Emitter: each subscription makes a new Call from the
 * stored request, enqueues it, and emits one HttpResult and then completes. Only socket timeouts
 * go to onError, so only they can trigger a retry upstream. Other failures and every response
 * become results passed through HttpResultProcessor.process.
 */
package com.quavatro.ingkee.network.http;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import rx.Emitter;
import rx.functions.Action1;
import rx.functions.Cancellable;

public class HttpCallOnSubscribe implements Action1<Emitter<HttpResult>> {
    private Call call;
    private OkHttpClient client;

    public HttpCallOnSubscribe(OkHttpClient client, Call call) {
        this.call = call;
        this.client = client;
    }

    @Override // rx.functions.Action1
    public void call(final Emitter<HttpResult> emitter) {
        Callback callback = new Callback() {
            @Override // okhttp3.Callback
            public void onFailure(Call call, IOException e) {
                if(e instanceof SocketTimeoutException){
                    emitter.onError(e);
                }else{
                    HttpResult result = new HttpResult("",null);
                    // getMessage() can be null, so toString(), which gives the class name plus the
                    // message, keeps the error text non-empty.
                    result.setErrorMessage(e.getMessage() == null ? e.toString() : e.getMessage());
                    emitter.onNext(HttpResultProcessor.process(result));
                    emitter.onCompleted();
                }
            }
            @Override // okhttp3.Callback
            public void onResponse(Call call, Response resp) {
                HttpResult result;
                try {
                    String body = resp.body().string();
                    Headers headers = resp.headers();
                    result = new HttpResult(body, headers);
                    // The status code is stored as it is, so 4xx and 5xx replies are still emitted
                    // as results.
                    result.setCode(resp.code());
                } catch (IOException e) {
                    // The reply broke off while its body was read: no usable reply.
                    result = new HttpResult("", null);
                    result.setErrorMessage(String.valueOf(e));
                } finally {
                    resp.close();
                }
                emitter.onNext(HttpResultProcessor.process(result));
                emitter.onCompleted();
            }
        };
        // An OkHttp Call can be executed only once, so each subscription, including each retry,
        // needs a fresh Call for the same request.
        final Call current = client.newCall(call.request());
        // cancel() targets the Call created for this subscription, not the one passed in.
        emitter.setCancellation(new Cancellable() {
            @Override // rx.functions.Cancellable
            public void cancel() throws Exception { current.cancel(); }
        });
        // Later subscriptions copy the request from this new Call, which carries the same request.
        call = current;
        current.enqueue(callback);
    }
}
