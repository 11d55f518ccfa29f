/*
 * Receives a user model fetch's result of type T, or an NvwaError.
 */
package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.http.NvwaError;

public interface FetchUserModelListener<T> {
    void onNewData(T model);

    void onError(NvwaError error);
}
