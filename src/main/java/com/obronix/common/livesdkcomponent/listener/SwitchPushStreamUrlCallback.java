/*
 * Reports a push-address switch made by the frame view or the Flutter helper back to
 * InternalLiveRoomMsgListener.
 */
package com.obronix.common.livesdkcomponent.listener;

import com.obronix.common.livesdkcomponent.entity.NewPushUrlEntity;
import com.obronix.common.network.api.NvwaHttpResponse;

class SwitchPushStreamUrlCallback implements  rx.functions.Action1<Boolean> {
    final PushUrlCallback pushUrlCallback;
    final NvwaHttpResponse response;
    SwitchPushStreamUrlCallback(PushUrlCallback pushUrlCallback,NvwaHttpResponse response){
        this.pushUrlCallback = pushUrlCallback;
        this.response = response;
    }
    @Override
    public void call(Boolean switched) {
        // The switched value is not read; any call sends the report using the publish_addr and
        // addr_key from the response that PushUrlCallback validated.
        pushUrlCallback.listener.reportSwitchPushUrlSuccess(pushUrlCallback.liveId, ((NewPushUrlEntity) response.getResultEntity()).publish_addr, ((NewPushUrlEntity) response.getResultEntity()).addr_key);

    }
}
