/*
 * Receives the session check's reply model, or an NvwaError instead.
 */
package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.http.NvwaError;

public interface SessionCheckListener {
    void onNewData(SessionCheckRespondModel data);

    void onError(NvwaError error);
}
