/*
 * Implements every LinkMicPushStreamListener callback as a no-op, so registering it consumes push
 * events without acting on them. Unlike InternalLivePushStreamEventListener it holds no heartbeat
 * repository and sends no room messages; its PushStreamStatusParams is a separate inner class of
 * the same shape.
 */
package com.obronix.common.livesdkcomponent.listener;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.linkmic.api.listener.LinkMicPushStreamListener;

public class LivePushStreamEventListener  implements LinkMicPushStreamListener{




    @Override
    public void onBehaviorStatusChange(int i) {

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

    }

    @Override
    public void onPushSlotChange(int i) {

    }

    class PushStreamStatusParams extends BaseDataEntity {
        public int status;
    }
}
