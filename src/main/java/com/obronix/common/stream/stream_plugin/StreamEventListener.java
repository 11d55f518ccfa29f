/*
 * Sink for the events the stream modules send back to Flutter: SDK log lines, push-stream events
 * and pull-stream events, each carried as a loose Map.
 */
package com.obronix.common.stream.stream_plugin;

import java.util.Map;

public interface StreamEventListener {
    /**
     * SDK日志
     * {
     * log:
     * }
     */
    void onSdkLog(Map event);

    /**
     * 推流相关事件
     */
    void onPushStreamEvent(Map event);

    /**
     * 拉流相关事件
     * {
     * textureId:
     * eventCode:
     * }
     */
    void onPullStreamEvent(Map event);
}
