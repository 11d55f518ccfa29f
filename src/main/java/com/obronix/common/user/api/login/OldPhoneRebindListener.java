/*
 * Receives the original phone's check reply, carrying seq_id, or an NvwaError.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.http.NvwaError;

public interface OldPhoneRebindListener {
    void onNewData(OldPhoneRebindRespondModel data);

    void onError(NvwaError error);
}
