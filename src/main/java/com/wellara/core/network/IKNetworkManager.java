/*
 * Singleton that owns one shared OkHttpClient and runs asynchronous GET and POST requests
 * described by BaseRequest, plus PUT file uploads described by UploadRequest. Each public request
 * method first creates the client if none exists. It then builds an OkHttp Request, enqueues it,
 * and maps the outcome onto NetworkCallback or ProgressListener using three integer failure codes.
 * Successful GET and POST bodies are read into a string, which is either passed on raw or first
 * parsed into the supplied BaseResponse, depending on req.needParse. A client can be injected with
 * init(OkHttpClient) or built by init(Context). Without either, one is built from the current
 * Application, which is found by reflection.
 */
package com.wellara.core.network;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.ProgressRequestBody;
import com.wellara.core.network.http.RequestBodyConvert;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.core.network.utils.NetworkLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * IKNetworkManager
 * Build OkhttpClient
 * Async Http
 */

public class IKNetworkManager {
    //这里的通用异常码暂时自己定义
    //当HTTP请求失败的时候
    private static final int HTTP_EXCEPTION = 1001;
    //当http请求返回结果不成功的时候
    private static final int RESULT_EXCEPTION = 1002;
    //当需要解析但解析失败的时候
    private static final int PARSE_EXCEPTION = 1003;

    /**
     * Shared by every request method. It stays null until init or initIfNeed sets it, and each
     * request checks it before use.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Created eagerly and returned by getInstance. The private constructor keeps other code from
     * making more instances.
     */
    private static final IKNetworkManager sInstance = new IKNetworkManager();

    private IKNetworkManager() {

    }

    /**
     * okhttpClient get
     *
     * @param req      请求体
     * @param baseResponse 需要解析的object
     * @param callback 回调
     */
    public <T extends BaseResponse> void getAsyncHttp(final BaseRequest req, final T baseResponse, final NetworkCallback callback) {

        // Builds the client from the current Application when none was injected. If that also
        // fails, the client stays null and the call fails just below with HTTP_EXCEPTION before
        // anything is sent.
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            if (callback != null) {
                callback.onFailure(HTTP_EXCEPTION);
            }
            return;
        }

        Request request = null;
        // Any exception while building, such as one thrown by a body converter, is printed and
        // swallowed. It then surfaces as a null request and an HTTP_EXCEPTION callback rather than
        // reaching the caller.
        try {
            request = buildRequest(req);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (request == null) {
            NetworkLogger.e("request can not be null!");
            if (callback != null) {
                callback.onFailure(HTTP_EXCEPTION);
            }
            return;
        }

        // enqueue returns at once. Both methods below run later on an OkHttp worker thread, so
        // NetworkCallback receives its result off the calling thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(HTTP_EXCEPTION);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // With no callback there is nothing to report, but the response is still closed so
                // its connection is released.
                if (callback == null) {
                    response.close();
                    return;
                }
                // isSuccessful covers status codes 200 to 299. For example, a 404 or 500 gives
                // RESULT_EXCEPTION without the body being read.
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onFailure(RESULT_EXCEPTION);
                    return;
                }
                // getResponseBody reads and closes the body. Null means there was no body or
                // reading failed.
                String bodyResponse = getResponseBody(response);
                if (bodyResponse == null) {
                    callback.onFailure(HTTP_EXCEPTION);
                    return;
                }
                // With needParse, onSuccess receives getResultEntity() only if parserBody accepts
                // the text. A missing baseResponse or a false return both give PARSE_EXCEPTION.
                // Without needParse, onSuccess receives the raw string.
                if (req.needParse) {
                    if (baseResponse == null || !baseResponse.parserBody(bodyResponse)) {
                        callback.onFailure(PARSE_EXCEPTION);
                        return;
                    }
                    callback.onSuccess(baseResponse.getResultEntity());
                } else {
                    callback.onSuccess(bodyResponse);
                }
            }
        });
    }

    /**
     * okhttpClient post请求异步方法
     *
     * @param req      请求体
     * @param baseResponse 需要解析的object
     * @param callback 回调
     */
    public <T extends BaseResponse> void postAsyncHttp(final BaseRequest req, final T baseResponse, final NetworkCallback callback) {

        // Same flow as getAsyncHttp. The HTTP method comes from req.reqType inside buildRequest,
        // not from which of the two methods is called.
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            if (callback != null) {
                callback.onFailure(HTTP_EXCEPTION);
            }
            return;
        }

        Request request = null;
        try {
            request = buildRequest(req);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (request == null) {
            NetworkLogger.e("request can not be null!");
            if (callback != null) {
                callback.onFailure(HTTP_EXCEPTION);
            }
            return;
        }

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(HTTP_EXCEPTION);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback == null) {
                    response.close();
                    return;
                }
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onFailure(RESULT_EXCEPTION);
                    return;
                }

                String bodyResponse = getResponseBody(response);
                if (bodyResponse == null) {
                    callback.onFailure(HTTP_EXCEPTION);
                    return;
                }
                if (req.needParse) {
                    if (baseResponse == null || !baseResponse.parserBody(bodyResponse)) {
                        callback.onFailure(PARSE_EXCEPTION);
                        return;
                    }
                    callback.onSuccess(baseResponse.getResultEntity());
                } else {
                    callback.onSuccess(bodyResponse);
                }
            }
        });
    }

    /**
     * okhttpClient 上传请求异步方法
     *
     * @param request      上传文件Request
     * @param listener     上传进度监听器
     * @param headers      Http请求头
     */
    @Deprecated
    public <T extends BaseResponse> void putAsyncHttp(final UploadRequest request, LinkedHashMap<String, String> headers, final ProgressListener listener) {
        // Overwrites any headers already on the request before delegating, so the passed map
        // replaces them rather than merging with them.
        request.headers = headers;
        putAsyncHttp(request, listener);
    }

    /**
     * PUT方式http上传单个文件
     *
     * @param request  上传文件Request
     * @param listener 上传进度监听器
     */
    public <T extends BaseResponse> void putAsyncHttp(final UploadRequest request, final ProgressListener listener) {

        // Failures here go to listener.onFailure with a code and a message. onStart is called only
        // after the request has been built.
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            if (listener != null) {
                listener.onFailure(HTTP_EXCEPTION, "Network Error");
            }
            return;
        }

        // buildPutRequest returns null only when no file exists at request.filePath, which is why
        // the message names the path.
        Request r = buildPutRequest(request, listener);
        if (r == null) {
            NetworkLogger.e("request can not be null!");
            if (listener != null) {
                listener.onFailure(HTTP_EXCEPTION, "No such file: " + request.filePath);
            }
            return;
        }

        Call call = mOkHttpClient.newCall(r);
        if (listener != null) {
            listener.onStart();
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call currentCall, IOException ex) {
                if (listener != null) {
                    listener.onFailure(HTTP_EXCEPTION, "Network Error");
                }
            }

            @Override
            public void onResponse(Call currentCall, Response response) throws IOException {
                // Closing first is fine because only the status code is used afterwards; an
                // upload's response body is never read.
                response.close();
                if (response.isSuccessful()) {
                    if (listener != null) {
                        listener.onFinished();
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(RESULT_EXCEPTION, "Result Error");
                    }
                }
            }
        });

    }

    /**
     * 构造PUT请求
     */
    private Request buildPutRequest(UploadRequest request, final ProgressListener listener) {

        // A missing file ends the build here with null instead of failing later inside the upload.
        File file = new File(request.filePath);
        if (!file.exists()) {
            return null;
        }

        // The identity hash of this freshly created File is the id passed back in every onProgress
        // call for this upload. Identity hash codes can repeat across uploads.
        ProgressRequestBody fileBody =
                new ProgressRequestBody(System.identityHashCode(file), MediaType.parse(request.contentType),
                        file, listener);

        Request.Builder builder = new Request.Builder().url(request.reqUrl);
        builder.put(fileBody);

        if (request.headers != null) {
            // Replaces any headers on the builder with the given map.
            builder.headers(Headers.of(request.headers));
        }
        return builder.build();
    }

    /**
     * Returns null for a null request and for reqType PUT, which has no case here. The callers
     * turn null into HTTP_EXCEPTION.
     */
    private Request buildRequest(BaseRequest req) {
        if (req == null) {
            return null;
        }
        RequestBody body = null;
        Request.Builder builder = null;
        Request request = null;
        switch (req.reqType) {
            case GET:
                builder = new Request.Builder().url(req.reqUrl);
                // GET carries no body, so the body argument is null.
                builder.method("GET", null);
                if (req.headers != null) {
                    builder.headers(Headers.of(req.headers));
                }
                request = builder.build();
                break;

            case POST:
                // Each BUILD_TYPE picks a converter. FORM_DATA sends the request's fields plus
                // reqBody as form fields, JSON and TEXT serialize reqBody, and BYTE sends the
                // single byte[] held in extInfo. An unlisted type leaves body null.
                switch (req.buildType) {
                    case FORM_DATA:
                        body = RequestBodyConvert.convertForForm(req);
                        break;
                    case JSON:
                        body = RequestBodyConvert.convertForJSON(req);
                        break;
                    case TEXT:
                        body = RequestBodyConvert.mapForBody(req.reqBody);
                        break;
                    case BYTE:
                        body = RequestBodyConvert.convertForByte(req.extInfo);
                        break;
                    default:
                        break;
                }
                builder = new Request.Builder().url(req.reqUrl);
                // OkHttp throws for a POST with a null body. getAsyncHttp and postAsyncHttp catch
                // that and report HTTP_EXCEPTION.
                builder.post(body);
                if (req.headers != null) {
                    builder.headers(Headers.of(req.headers));
                }
                request = builder.build();
                break;
            default:
                break;
        }

        return request;
    }

    /**
     * 获取单例
     */
    public static IKNetworkManager getInstance() {
        return sInstance;
    }

    /**
     * 应用层自己实现okhttpClient的创建，调用此方法注入
     */
    public void init(OkHttpClient okHttpClient) {
        // Replaces any existing client unconditionally, unlike init(Context), which keeps the
        // first client it finds.
        mOkHttpClient = okHttpClient;
    }

    /**
     * 使用默认配置创建okhttpClient
     */
    public void init(Context context) {

        if (context == null) {
            NetworkLogger.e("please init Tracker first! context is NULL.");
            return;
        }

        // A client that is already set, whether injected or built earlier, is kept; repeat calls
        // only log.
        if (mOkHttpClient != null) {
            NetworkLogger.e("Tracker has already been inited.");
            return;
        }

        NetworkLogger.i("IKNetworkManager init");

        File cacheFile = null;
        // Uses the external cache dir when storage is mounted, otherwise the internal cache dir.
        // If the chosen dir is null, getFilesDir is the last fallback.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheFile = context.getExternalCacheDir();
        else
            cacheFile = context.getCacheDir();
        if (cacheFile == null)
            cacheFile = context.getFilesDir();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        // Timeouts are 15 s to connect and 20 s per read or write. The HTTP response cache holds
        // up to 10 * 1024 * 1024 = 10485760 bytes.
        builder.cache(new Cache(cacheFile.getAbsoluteFile(), 10 * 1024 * 1024));
        init(builder.build());
    }

    /**
     * 如果空，初始化一次okhttpclient
     */
    private void initIfNeed() {
        // Runs only when no client exists. On success, init(Context) builds the default client
        // from the Application.
        if (mOkHttpClient == null) {
            try {
                // 通过反射获取当前Application自动初始化网络
                Class classType = Class.forName("android.app.ActivityThread");
                // currentApplication is static, hence the null target. A null result leaves the
                // client unset.
                Application app = (Application) classType.getMethod("currentApplication").invoke(null, (Object[]) null);
                if (null != app) {
                    init(app);
                }
            } catch (Exception e) {
                // A reflection failure is only printed, leaving mOkHttpClient null, so the calling
                // request method reports HTTP_EXCEPTION.
                e.printStackTrace();
            }
        }
    }

    private String getResponseBody(Response response) {
        if (response == null) {
            return null;
        }
        // UTF-8 is the default, replaced below by the charset named in Content-Type when the type
        // carries one.
        Charset charset = Charset.forName("UTF-8");
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        BufferedSource source = body.source();
        try {
            // Requesting Long.MAX_VALUE bytes makes the source buffer the whole body, stopping at
            // end of stream. A read error closes the body and returns null.
            source.request(Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
            body.close();
            return null;
        }
        Buffer buffer = source.buffer();
        MediaType contentType = body.contentType();
        if (contentType != null) {
            try {
                charset = contentType.charset(charset);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        // Reading from a clone leaves the source buffer untouched. The body is closed right after,
        // which releases the connection.
        String bodyString = buffer.clone().readString(charset);
        body.close();
        return bodyString;
    }

    /**
     * 目前支持四种
     *
     */
    public enum BUILD_TYPE {
        /**
         * Chooses the POST body converter in buildRequest and is ignored for GET.
         */
        FORM_DATA, BYTE, JSON, TEXT
    }

    public enum REQ_TYPE {
        /**
         * buildRequest handles only GET and POST. Uploads go through putAsyncHttp with an
         * UploadRequest rather than through this value.
         */
        GET, POST, PUT
    }

    /**
     * Used raw in the request methods, so T is not checked. onSuccess gets either a String or
     * whatever getResultEntity returns, depending on needParse, and onFailure gets one of the
     * three codes above.
     */
    public interface NetworkCallback<T> {
        void onFailure(int code);

        void onSuccess(T object);
    }
}
