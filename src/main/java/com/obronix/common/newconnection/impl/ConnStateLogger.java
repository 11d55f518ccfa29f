/*
 * Connection state observer that only logs each callback at info level under one tag.
 * NewConnectionServiceImpl falls back to it when init or setConnRefreshConfigData gets no
 * observer.
 */
package com.obronix.common.newconnection.impl;

import com.wellara.conn.core.ChannelMessage;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.address.ConnAddress;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.utils.GsonManager;

class ConnStateLogger implements ConnStateObserver {

    /**
     * 连接激活回调
     */
    @Override
    public void onChannelActive() {
        IKLog.i("ConnStateObserver", "onChannelActive", new Object[0]);
    }

    @Override
    public void onChannelInActive() {
        IKLog.i("ConnStateObserver", "onChannelInActive", new Object[0]);
    }

    @Override
    public void onChannelRead(ChannelMessage msg) {
        IKLog.i("ConnStateObserver", "onChannelRead--->msg:" + msg.toString(), new Object[0]);
    }

    @Override
    public void onConnectCanceled(ConnAddress cancelAddr, long cost) {
        // The address is dereferenced directly, so this callback needs a non-null address. The
        // same holds for the cause in the failure and exception callbacks and for the message in
        // onChannelRead.
        IKLog.i("ConnStateObserver", "onConnectCanceled--->addr:" + cancelAddr.toString() + "--->cost:" + cost, new Object[0]);
    }

    @Override
    public void onConnectFailed(Throwable cause, long cost) {
        IKLog.i("ConnStateObserver", "onConnectFailed--->cause:" + cause.getMessage() + "--->cost:" + cost, new Object[0]);
    }
    @Override
    public void onConnectStart() {
        IKLog.i("ConnStateObserver", "onConnectStart", new Object[0]);
    }

    @Override
    public void onConnectSuccess(ConnAddress validAddr, long cost) {
        IKLog.i("ConnStateObserver", "onConnectSuccess--->addr:" + validAddr.toString() + "--->cost:" + cost, new Object[0]);
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        IKLog.i("ConnStateObserver", "onExceptionCaught--->cause:" + cause.getMessage(), new Object[0]);
    }

    @Override
    public void onShutdown() {
        IKLog.i("ConnStateObserver", "onShutdown", new Object[0]);
    }

    @Override
    public void onUserEvent(Object event) {
        // Unlike the other callbacks, this one serializes the event to JSON through the shared
        // GsonManager instead of logging its toString.
        IKLog.i("ConnStateObserver", "onUserEvent--->event:" + GsonManager.getInstance().toJson(event), new Object[0]);
    }
}
