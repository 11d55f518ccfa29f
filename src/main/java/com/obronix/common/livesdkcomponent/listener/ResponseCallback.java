/*
 * Callback contract for a request that can deliver a typed result, raw JSON, or an NvwaError.
 */
package com.obronix.common.livesdkcomponent.listener;

import com.obronix.common.baselibcomponent.http.NvwaError;

import org.json.JSONObject;

public interface ResponseCallback<T> {
    void onData(T data);

    void onJsonData(JSONObject json);

    void onError(NvwaError error);
}
