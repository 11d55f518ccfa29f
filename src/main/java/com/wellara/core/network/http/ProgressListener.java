package com.wellara.core.network.http;

/**
 * Follows one upload of IKNetworkManager.putAsyncHttp. onProgress runs on the sending thread as
 * each chunk is written; id tells the uploaded files apart.
 */
public interface ProgressListener {

    void onStart();

    void onProgress(long total, long uploaded, boolean done, int id);

    void onFinished();

    void onFailure(int code, String message);
}
