/*
 * Download callbacks: onProgress runs on the main thread, onFailure on the network callback
 * thread.
 */
package com.quavatro.ingkee.network.http;

import okhttp3.Call;

public interface ProgressListener2 {
    void onProgress(long progress, long total, float percent, long speed);
    void onFailure(Call call, Throwable t);
}
