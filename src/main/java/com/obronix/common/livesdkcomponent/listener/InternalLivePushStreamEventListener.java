/*
 * Receives push-stream events from link-mic and, once a HeartBeatRepository is set, turns three of
 * them into room actions: behavior status changes are sent over the room connection, keep-alive
 * ticks drive the heartbeat, and slot changes update the repository's slot. Without a repository
 * every callback does nothing.
 */
package com.obronix.common.livesdkcomponent.listener;

import com.wellara.core.framework.CoreFramework;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.linkmic.api.listener.LinkMicPushStreamListener;
import com.obronix.common.livesdkcomponent.live.HeartBeatRepository;
import com.obronix.common.roomcomponent.api.RoomService;

public class InternalLivePushStreamEventListener  implements LinkMicPushStreamListener{

    /**
     * Stays null until setHeartBeatRepository is called; null silences all three reporting
     * callbacks, and setting it back to null silences them again.
     */
    private HeartBeatRepository heartBeatRepository;

    public void setHeartBeatRepository(HeartBeatRepository heartBeatRepository) {
        this.heartBeatRepository = heartBeatRepository;
    }


    @Override
    public void onBehaviorStatusChange(int i) {
        // Only the listener that keeps the push's heartbeat reports it, so a push with a second
        // listener (the Flutter events) reports each change once.
        if (heartBeatRepository == null) return;
        PushStreamStatusParams pushStreamStatusParams = new PushStreamStatusParams();
        pushStreamStatusParams.status = i;
        CoreFramework.getInstance().getService(RoomService.class).sendConnectionMessage("c.asr",pushStreamStatusParams,null);
    }



    @Override
    public void onFirstVideoFrame() {

    }

    @Override
    public void onGetVideoWH(int width, int height) {

    }

    @Override
    public void onWifiQulityBad() {

    }

    @Override
    public void onStreamBuffering() {

    }

    @Override
    public void onStreamContinue() {

    }


    @Override
    public void onKeepAlive() {
        if(heartBeatRepository!=null){
            heartBeatRepository.heartBeat();
        }
    }

    @Override
    public void onPushSlotChange(int i) {
        if(heartBeatRepository!=null){
            heartBeatRepository.setSlot(i);
        }
    }

    /**
     * Payload wrapper carrying the raw status int passed to onBehaviorStatusChange.
     */
    class PushStreamStatusParams extends BaseDataEntity {
        public int status;
    }
}
