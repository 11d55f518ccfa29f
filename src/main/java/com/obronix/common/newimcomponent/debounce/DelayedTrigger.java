/*
 * Collapses bursts of request() calls into one listener callback. The first request after an idle
 * or fired state starts an Rx timer of delayMillis. Later requests only raise pendingCount. When
 * the timer fires, the count is reset and the listener runs once. All state is guarded by the
 * instance monitor, and the listener is invoked outside it on an Rx thread.
 */
package com.obronix.common.newimcomponent.debounce;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 延时触发封装工具类, 短时间内的多个请求合并为一次, 第一个请求后延时指定毫秒才会调用Listener, 使用步骤
 * 1. setDelayMillis 设置延时timer的时间
 * 2. setListener 设置监听器
 * 3. request 需要时发起调用
 */
public class DelayedTrigger {
    public interface TriggerListener {
        /**
         * 延时到达时触发此方法
         */
        void onTriggered();
    }

    private long delayMillis = 5000;
    private Subscription timer = null;
    private TriggerListener listener;
    /**
     * Requests since the last fire; zero means the next request starts a fresh timer.
     */
    private int pendingCount = 0;

    public synchronized void restartTimer() {
        if (timer != null) {
            timer.unsubscribe();
        }
        // Replacing the old timer moves the fire time to delayMillis from now, so a direct call
        // postpones any pending trigger.
        timer = Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        TriggerListener toNotify = null;
                        synchronized (DelayedTrigger.this) {
                            if (pendingCount > 0) {
                                //有请求时调用事件触发方法
                                pendingCount = 0;
                                toNotify = listener;
                            }
                        }
                        if (toNotify != null) {
                            toNotify.onTriggered();
                        }
                    }
                });
    }

    /**
     * 设置延时时间， 默认5000
     */
    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /**
     * 设置达到时间触发时监听器
     */
    public void setListener(TriggerListener listener) {
        this.listener = listener;
    }

    public synchronized void request() {
        pendingCount++;
        // Timer未启动或已结束时, 需要重启Timer
        if (timer == null || timer.isUnsubscribed() || pendingCount == 1) {
            restartTimer();
        }
    }
}
