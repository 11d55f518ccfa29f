package com.obronix.common.network.api;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.network.http.HttpRequests;
import com.quavatro.ingkee.network.http.HttpResult;
import com.quavatro.ingkee.network.http.ResponseListener;
import com.quavatro.ingkee.network.http.RetryPolicy;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.priority.Priority;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.quavatro.ingkee.network.http.URLBuilder;
import network.http.request.param.annotation.HttpParamAnnotations;
import okhttp3.RequestBody;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Sends a parameter object to the backend and emits the response wrapper it was given, filled.
 * The object's class (or a superclass) carries HttpParamAnnotations.RequestUrl: its builder (or
 * the one attached to the object with ParamEntity.builder) turns the URL key into the URL with
 * the atom parameters, gives the headers, and reads and checks the fields. GET sends the fields in
 * the query; post sends them as the builder's request type says (form unless changed);
 * postJsonString sends them as one JSON object.
 * <p>
 * Nothing is sent before subscription; each subscription sends the request anew. It always
 * emits the response and completes, never errors: a request that cannot be made, a reply that is
 * not 2xx or not understood, and no reply at all end in a response whose isSuccess is false with
 * a non-zero error code and a message (see RspInkeDefault). The listener, if any, is told as well.
 * The last argument is how many times a timed-out request is sent again (0: never).
 */
public class HttpWorkerWrapper {

    private static final String TAG = "HttpWorkerWrapper";

    private static final int METHOD_GET = 0;
    private static final int METHOD_POST = 1;
    private static final int METHOD_POST_JSON = 2;

    /** Wait before each retry of a timed-out request, times the retry's number. */
    private static final long RETRY_DELAY_MILLIS = 500;

    public static <R extends RspInkeDefault<?>> Observable<R> get(IParamEntity param, R rsp, ResponseListener<R> listener) {
        return get(param, rsp, listener, (byte) 0);
    }

    public static <R extends RspInkeDefault<?>> Observable<R> get(IParamEntity param, R rsp, ResponseListener<R> listener, byte retryCount) {
        return request(METHOD_GET, param, rsp, listener, retryCount);
    }

    public static <R extends RspInkeDefault<?>> Observable<R> post(IParamEntity param, R rsp, ResponseListener<R> listener) {
        return post(param, rsp, listener, (byte) 0);
    }

    public static <R extends RspInkeDefault<?>> Observable<R> post(IParamEntity param, R rsp, ResponseListener<R> listener, byte retryCount) {
        return request(METHOD_POST, param, rsp, listener, retryCount);
    }

    public static <R extends RspInkeDefault<?>> Observable<R> postJsonString(IParamEntity param, R rsp, ResponseListener<R> listener, byte retryCount) {
        return request(METHOD_POST_JSON, param, rsp, listener, retryCount);
    }

    private static <R extends RspInkeDefault<?>> Observable<R> request(
            final int method, final IParamEntity param, final R rsp, final ResponseListener<R> listener, final byte retryCount) {
        Observable<HttpResult> exchange;
        try {
            exchange = send(method, param, retryCount);
        } catch (RuntimeException e) {
            IKLog.w(TAG, "request not made: " + e);
            final String message = e.getMessage() == null ? e.toString() : e.getMessage();
            return Observable.defer(() -> {
                rsp.onFailure(RspInkeDefault.ERROR_REQUEST, message);
                return Observable.just(rsp);
            }).doOnNext(notify(listener));
        }
        return exchange
                .map(new Func1<HttpResult, R>() {
                    @Override
                    public R call(HttpResult result) {
                        rsp.parseResult(result);
                        return rsp;
                    }
                })
                .onErrorReturn(new Func1<Throwable, R>() {
                    @Override
                    public R call(Throwable throwable) {
                        rsp.onFailure(RspInkeDefault.ERROR_NETWORK, String.valueOf(throwable));
                        return rsp;
                    }
                })
                .doOnNext(notify(listener));
    }

    private static Observable<HttpResult> send(int method, IParamEntity param, byte retryCount) {
        HttpParamAnnotations.RequestUrl requestUrl = findRequestUrl(param.getClass());
        if (requestUrl == null) {
            throw new IllegalArgumentException(param.getClass().getName() + " has no RequestUrl annotation");
        }
        URLBuilder builder = param instanceof ParamEntity ? ((ParamEntity) param).getBuilder() : null;
        if (builder == null) {
            builder = newBuilder(requestUrl.builder());
        }
        String urlKey = requestUrl.urlKey();
        Map<String, Object> params = builder.buildParams(urlKey, param);
        String url = builder.buildUrl(urlKey, method == METHOD_GET ? params : null);
        if (url == null) {
            throw new IllegalStateException("no URL for the key " + urlKey);
        }
        Map<String, String> headers = withValues(builder.getHeaderMap());
        boolean retry = retryCount > 0;
        RetryPolicy policy = retry ? new LinearRetryPolicy(retryCount) : null;
        IKLog.d(TAG, "request " + urlKey + " " + url);
        switch (method) {
            case METHOD_GET:
                return HttpRequests.get(url, headers, retry, policy, Priority.NORMAL);
            case METHOD_POST_JSON:
                return HttpRequests.post2(url, builder.buildJsonBody(params), headers, retry, policy, Priority.NORMAL);
            default:
                RequestBody body = builder.buildBody(params);
                return HttpRequests.post2(url, body, headers, retry, policy, Priority.NORMAL);
        }
    }

    private static HttpParamAnnotations.RequestUrl findRequestUrl(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            HttpParamAnnotations.RequestUrl requestUrl = c.getAnnotation(HttpParamAnnotations.RequestUrl.class);
            if (requestUrl != null) {
                return requestUrl;
            }
        }
        return null;
    }

    private static URLBuilder newBuilder(Class<? extends URLBuilder> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the URL builder " + cls.getName(), e);
        }
    }

    /**
     * Headers without a value are left out.
     */
    private static Map<String, String> withValues(Map<String, String> headers) {
        Map<String, String> result = new LinkedHashMap<>(headers);
        for (Iterator<Map.Entry<String, String>> it = result.entrySet().iterator(); it.hasNext(); ) {
            if (it.next().getValue() == null) {
                it.remove();
            }
        }
        return result;
    }

    private static <R extends RspInkeDefault<?>> Action1<R> notify(final ResponseListener<R> listener) {
        return new Action1<R>() {
            @Override
            public void call(R rsp) {
                if (listener == null) {
                    return;
                }
                if (rsp.isSuccess) {
                    listener.onSuccess(rsp);
                } else {
                    listener.onFail(rsp);
                }
            }
        };
    }

    /**
     * Retries up to a count, waiting RETRY_DELAY_MILLIS times the retry's number before each.
     */
    private static class LinearRetryPolicy implements RetryPolicy {
        private final int maxRetryCount;

        LinearRetryPolicy(int maxRetryCount) {
            this.maxRetryCount = maxRetryCount;
        }

        @Override
        public int getMaxRetryCount() {
            return maxRetryCount;
        }

        @Override
        public long getRetryDelayMillis(int retry) {
            return RETRY_DELAY_MILLIS * retry;
        }
    }
}
