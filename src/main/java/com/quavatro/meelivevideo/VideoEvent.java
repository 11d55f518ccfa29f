package com.quavatro.meelivevideo;

/**
 * The engine's event callback. The codes the app acts on: 5 stall, 6 stall over, 14 camera open
 * failed, 19 restart the player, 108 change the push address, 602 first frame rendered, 4096 push
 * heartbeat.
 */
public class VideoEvent {

    public interface EventListener {
        void onVideoEvent(int eventCode);
    }
}
