/*
 * Receives a QQ client login's model of type T, an NvwaError, or a cancel.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.http.NvwaError;

public interface QQLoginClientListener<T> {
    void onNewData(T model);

    void onError(NvwaError error);

    void onCancel();
}
