/*
 * One shared instance; init must run before any upload and also initialises IKNetworkManager with
 * the config's context. Each upload reads the config once, so a later init does not change an
 * upload already under way. The token reply is checked in the token callback's onSuccess before
 * the PUT starts, and the PUT's callbacks are then passed on to the listener.
 */
package com.quavatro.ingkee.file.upload.manager;

import com.quavatro.ingkee.file.upload.utils.IKUploadMd5Utils;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;

import java.io.File;

/**
 * Uploads a file in two steps. First a token: a JSON POST to the config's tokenUrl with biz, uid,
 * type, opt, name, size and md5 (hex MD5 of the file); the reply's data holds put_url,
 * content_type, url and rw_key. Then the file: a PUT to put_url, with progress. Failure codes: -1
 * not initialised or no such file; the backend's dm_error for a refused token; else
 * IKNetworkManager's (1001 no reply, 1002 an HTTP error, 1003 a reply that holds no token).
 */
public class IKUploadManager {

    private static final IKUploadManager instance = new IKUploadManager();

    /**
     * Volatile because init and uploads may run on different threads.
     */
    private volatile UploadConfig config;

    public static IKUploadManager getInstance() {
        return instance;
    }

    public void init(UploadConfig config) {
        this.config = config;
        IKNetworkManager.getInstance().init(config.getContext());
    }

    public void uploadResourceWithTypeAndOpt(String type, String path, String opt, final UploadListener listener) {
        // Read once so the check and the request below use the same config.
        UploadConfig config = this.config;
        final File file = path == null ? null : new File(path);
        // Checked before the file, so an uninitialised manager reports -1 for that even when the
        // path is also bad.
        if (config == null) {
            listener.onFailure(-1, "IKUploadManager has not been init!");
            return;
        }
        // A null path, a missing path and a directory all fail here with -1.
        if (file == null || !file.isFile()) {
            listener.onFailure(-1, "No such file: " + path);
            return;
        }
        BaseRequest request = new BaseRequest();
        request.reqUrl = config.getTokenUrl();
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.JSON;
        request.needParse = true;
        request.reqBody.put("biz", config.getBizName());
        request.reqBody.put("uid", config.getUid());
        request.reqBody.put("type", type);
        request.reqBody.put("opt", opt);
        request.reqBody.put("name", file.getName());
        request.reqBody.put("size", file.length());
        // The hash is computed here, on the calling thread, before postAsyncHttp is called.
        request.reqBody.put("md5", IKUploadMd5Utils.md5ForLargeFile(file));
        IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse<>(TokenReply.class),
                new IKNetworkManager.NetworkCallback<TokenReply>() {
                    @Override
                    public void onFailure(int code) {
                        listener.onFailure(code, "Upload token request failed");
                    }

                    @Override
                    public void onSuccess(TokenReply reply) {
                        // Any nonzero dm_error is handed on with the backend's own message; only a
                        // reply of 0 with a data object that has a put_url goes on to the PUT, and
                        // 0 with no data gives 1003.
                        if (reply.dm_error != 0) {
                            listener.onFailure(reply.dm_error, reply.error_msg);
                        } else if (reply.data == null || reply.data.put_url == null) {
                            listener.onFailure(1003, "Upload token reply holds no token");
                        } else {
                            put(file, reply.data, listener);
                        }
                    }
                });
    }

    private void put(File file, final Token token, final UploadListener listener) {
        UploadRequest request = new UploadRequest();
        request.reqUrl = token.put_url;
        request.filePath = file.getPath();
        // A reply with no content_type uploads as generic binary.
        request.contentType = token.content_type != null ? token.content_type : "application/octet-stream";
        IKNetworkManager.getInstance().putAsyncHttp(request, new ProgressListener() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onProgress(long total, long uploaded, boolean done, int id) {
                // ProgressListener gives total first while UploadListener takes bytes sent first,
                // so the order is swapped here; done and id are dropped.
                listener.onProgress(uploaded, total);
            }

            @Override
            public void onFinished() {
                // Only put_url was checked, so url and rw_key can reach the listener as null.
                listener.onSuccess(token.url, token.rw_key);
            }

            @Override
            public void onFailure(int code, String message) {
                listener.onFailure(code, message);
            }
        });
    }

    /** The token request's reply envelope. */
    static class TokenReply {
        /**
         * 0 means the token was granted; onSuccess treats any other value as a refusal.
         */
        int dm_error;
        String error_msg;
        Token data;
    }

    /**
     * put_url is where the file is sent; url and rw_key are passed to onSuccess once the PUT
     * finishes.
     */
    static class Token {
        String put_url;
        String content_type;
        String url;
        String rw_key;
    }
}
