/*
 * Handles the response to a new push URL request started by InternalLiveRoomMsgListener. A
 * response is acted on only when it succeeded and carries a non-empty publish_addr; the address
 * then goes to link-mic for an anchor in link-mic mode, otherwise to the push frame view or,
 * failing that, the Flutter push helper. Each target gets a switch callback holding this object
 * and the response, so it can report success with the same liveId and address.
 */
package com.obronix.common.livesdkcomponent.listener;

import android.text.TextUtils;

import com.wellara.core.framework.CoreFramework;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.linkmic.api.LinkMicSdkService;
import com.obronix.common.livesdkcomponent.api.LiveSdkService;
import com.obronix.common.livesdkcomponent.entity.NewPushUrlEntity;
import com.obronix.common.network.api.NvwaHttpResponse;
import com.obronix.common.streamcomponent.api.PushStreamHelperForFlutter;
import com.obronix.common.streamcomponent.api.view.stream.PushStreamFrameView;

class PushUrlCallback implements  rx.functions.Action1<NvwaHttpResponse<NewPushUrlEntity>>{
    final InternalLiveRoomMsgListener listener;
    final String liveId;
    PushUrlCallback(InternalLiveRoomMsgListener listener,String liveId){
        this.listener = listener;
        this.liveId = liveId;
    }
    @Override
    public void call(NvwaHttpResponse<NewPushUrlEntity> newPushUrlEntityNvwaHttpResponse) {
        // Failed responses, missing entities and empty addresses are dropped silently, so no
        // switch and no report happen.
        if(newPushUrlEntityNvwaHttpResponse.isSuccess()&&newPushUrlEntityNvwaHttpResponse.getResultEntity()!=null&&!TextUtils.isEmpty(newPushUrlEntityNvwaHttpResponse.getResultEntity().publish_addr)){
            IKLog.i("InternalLiveRoomMsgListener", "获取新推流地址成功:" + newPushUrlEntityNvwaHttpResponse.getResultEntity().publish_addr, new Object[0]);

            // Example: linkMicMode true with audienceMode false goes to link-mic; linkMicMode true
            // with audienceMode true falls through to the frame view path.
            if(listener.linkMicMode&&!listener.audienceMode){
                CoreFramework.getInstance().getService(LinkMicSdkService.class).switchPushUrl(newPushUrlEntityNvwaHttpResponse.getResultEntity().publish_addr, new SwitchLinkMicUrlCallback(this,newPushUrlEntityNvwaHttpResponse));
            }else {
                PushStreamFrameView pushStreamFrameView = CoreFramework.getInstance().getService(LiveSdkService.class).getPushStreamFrameView();
                PushStreamHelperForFlutter pushHelper = CoreFramework.getInstance().getService(LiveSdkService.class).getPushStreamHelperForFlutter();
                // If neither the frame view nor the helper exists, the address is not applied and
                // no report is sent.
                if(pushStreamFrameView!=null){
                    pushStreamFrameView.switchPushStreamUrl(newPushUrlEntityNvwaHttpResponse.getResultEntity().publish_addr,new SwitchPushStreamUrlCallback(this,newPushUrlEntityNvwaHttpResponse));
                } else if (pushHelper != null) {
                    pushHelper.switchPushStreamUrl(newPushUrlEntityNvwaHttpResponse.getResultEntity().publish_addr, new SwitchPushStreamUrlCallback(this, newPushUrlEntityNvwaHttpResponse));
                }
            }
        }
    }
}
