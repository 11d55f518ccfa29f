/*
 * Bridges the link-mic push-switch result back to the room message listener's success report.
 */
package com.obronix.common.livesdkcomponent.listener;

import com.obronix.common.livesdkcomponent.entity.NewPushUrlEntity;
import com.obronix.common.network.api.NvwaHttpResponse;

/**
 * Sends the success report once link-mic calls back, unless it calls back with false.
 */
class SwitchLinkMicUrlCallback implements  rx.functions.Action1<Boolean> {
    final PushUrlCallback pushUrlCallback;
    final NvwaHttpResponse response;
    SwitchLinkMicUrlCallback(PushUrlCallback pushUrlCallback,NvwaHttpResponse response){
        this.pushUrlCallback = pushUrlCallback;
        this.response = response;
    }
    @Override
    public void call(Boolean switched) {
        // Only an explicit false skips the report; true and null both proceed, because
        // Boolean.FALSE.equals(null) is false.
        if (Boolean.FALSE.equals(switched)) {
            return;
        }
        // The cast relies on the response holding a NewPushUrlEntity, which PushUrlCallback
        // checked to be non-null before creating this callback.
        pushUrlCallback.listener.reportSwitchPushUrlSuccess(pushUrlCallback.liveId, ((NewPushUrlEntity) response.getResultEntity()).publish_addr, ((NewPushUrlEntity) response.getResultEntity()).addr_key);

    }
}
