package com.quavatro.ingkee.file.upload.manager;

/**
 * Follows one upload; called on background threads.
 */
public interface UploadListener {

    void onStart();

    /** Bytes sent so far of total. */
    void onProgress(long progress, long total);

    /** url is where the file can be had; rw_key names it for later changes. */
    void onSuccess(String url, String rw_key);

    void onFailure(int code, String msg);
}
