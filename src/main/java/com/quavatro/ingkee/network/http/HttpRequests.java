/*
 * Static entry points turn a URL, a header map and an optional body into an OkHttp Request on the
 * shared InkeHttp client, then hand it to RetryableCall, whose Observable sends nothing until it
 * is subscribed. download instead enqueues at once on a per-call copy of the client. That copy's
 * interceptor wraps the body in ProgressResponseBody; download streams the body to a file and
 * reports progress and failures to a ProgressListener2. addHeaders is shared by get, put2 and
 * post2.
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.network.http.priority.Priority;
import com.quavatro.ingkee.network.http.RetryPolicy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;

public class HttpRequests {
    /**
     * Media types that callers can use when building the RequestBody passed to put2 or post2.
     */
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT_TYPE = MediaType.parse("text/plain; charset=utf-8");

    /**
     * 返回RxJava Observable对象，执行网络请求
     */
    public static synchronized Observable<HttpResult> get(
            String url,
            Map<String, String> params,
            boolean retryEnabled,
            RetryPolicy retryPolicy,
            Priority priority) {

        Request.Builder builder = new Request.Builder();
        // The params map is sent as HTTP headers, not as query or form parameters.
        builder = addHeaders(builder, params);
        Request request = builder.url(url).build();
        // This Call is never run itself; HttpCallOnSubscribe copies its request into a new Call on
        // each subscription.
        Call call = InkeHttp.getClient().newCall(request);

        RetryableCall retryableCall = RetryableCall.create(InkeHttp.getClient(), call);
        retryableCall.setRetryEnabled(retryEnabled);
        retryableCall.setRetryPolicy(retryPolicy);

        // The lock covers only the building of these objects; the request runs later, when the
        // Observable is subscribed.
        return retryableCall.execute();
    }

    public static synchronized Observable<HttpResult> put2(
            String url,
            RequestBody body,
            Map<String, String> params,
            boolean retryEnabled,
            RetryPolicy retryPolicy,
            Priority priority) {

        Request.Builder builder = new Request.Builder();
        builder = addHeaders(builder, params);
        Request request = builder.url(url).put(body).build();
        Call call = InkeHttp.getClient().newCall(request);

        RetryableCall retryableCall = RetryableCall.create(InkeHttp.getClient(), call);
        retryableCall.setRetryEnabled(retryEnabled);
        retryableCall.setRetryPolicy(retryPolicy);

        return retryableCall.execute();
    }

    public static synchronized Observable<HttpResult> post2(
            String url,
            RequestBody body,
            Map<String, String> params,
            boolean retryEnabled,
            RetryPolicy retryPolicy,
            Priority priority) {

        Request.Builder builder = new Request.Builder();
        builder = addHeaders(builder, params);
        Request request = builder.url(url).post(body).build();
        Call call = InkeHttp.getClient().newCall(request);

        RetryableCall retryableCall = RetryableCall.create(InkeHttp.getClient(), call);
        retryableCall.setRetryEnabled(retryEnabled);
        retryableCall.setRetryPolicy(retryPolicy);

        return retryableCall.execute();
    }

    /**
     * 下载文件到指定路径，进度通过listener回调
     */
    public static synchronized Call download(String url, final String targetFilePath, final ProgressListener2 listener) {
        final Request request = new Request.Builder().url(url).build();
        // newBuilder() shares the base client's connection pool and dispatcher, so the copy only
        // adds the progress interceptor.
        Call call = withProgress(InkeHttp.getClient(), listener).newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // An error reply is not the file: nothing is written.
                    response.close();
                    listener.onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[1024];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    File file = new File(targetFilePath);
                    // Creates the file or truncates an existing one; a missing parent directory
                    // raises FileNotFoundException, which goes to onFailure below.
                    fos = new FileOutputStream(file);
                    // Each read passes through ProgressResponseBody, so onProgress fires from
                    // inside this loop. There is no separate success callback, so completion shows
                    // as progress reaching the total.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    is.close();
                } catch (IOException e) {
                    listener.onFailure(call, e);
                } finally {
                    // Closing the response releases the connection even if the copy failed; the
                    // file stream is flushed and closed afterwards.
                    response.close();
                    if (null != fos) {
                        fos.flush();
                        fos.close();
                    }
                }
            }
        });
        // Returned so the caller can cancel the download.
        return call;
    }


    static OkHttpClient withProgress(OkHttpClient client, final ProgressListener2 listener) {
        OkHttpClient.Builder builder = client.newBuilder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // Added with addInterceptor, so it wraps the final response body that the caller
                // reads.
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), listener))
                        .build();
            }
        });
        return builder.build();
    }

    static Request.Builder addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (null != headers) {
            // addHeader adds a value rather than replacing one, so a name the builder already
            // holds gets a second value; a null map leaves the builder unchanged.
            for (String o : headers.keySet()) {
                builder.addHeader(o, headers.get(o));
            }
        }
        return builder;
    }
}
