package com.quavatro.ingkee.file.upload.manager;

import android.content.Context;

/**
 * What IKUploadManager needs from the app: the business name and the token address it uploads
 * under, and the user it uploads for.
 */
public interface UploadConfig {

    String getBizName();

    Context getContext();

    String getTokenUrl();

    String getUid();
}
