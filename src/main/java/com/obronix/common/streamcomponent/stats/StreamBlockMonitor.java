/*
 * Counts playback stalls from engine status codes. Once a check has been started, it tests the
 * count every ten seconds and calls the listener when more than three stalls have built up. All
 * state is static, so every caller shares one counter, and each new check replaces the one before
 * it.
 */
package com.obronix.common.streamcomponent.stats;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.streamcomponent.api.entity.StreamEventListener;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class StreamBlockMonitor {


    private static long lastStartTime = 0;
    private static int blockNum = 0;
    private static long blockDurationMs;
    private static Subscription blockCheckSubscription;

    public static void stop() {
        if (blockCheckSubscription != null && !blockCheckSubscription.isUnsubscribed()) {
            blockCheckSubscription.unsubscribe();
        }
    }

    /**
     * <br>卡顿判断</>
     * <ol>
     *     <li>事件5与事件6的间隔时间超过80ms认为卡顿。事件602后10s检查，累计卡顿次数>3, 判断当前网络异常</li>
     *
     * </ol>
     *
     * @param streamEventListener 网络异常时回调的监听
     * @param statusCode 播放事件码
     */
    public static void onStreamEvent(StreamEventListener streamEventListener, int statusCode) {

        switch (statusCode) {
            case 5:
                lastStartTime = System.currentTimeMillis();
                break;
            case 6:
                blockDurationMs = System.currentTimeMillis() - lastStartTime;
                if (blockDurationMs > 80) {
                    // The lock is needed because the interval callback reads and resets blockNum
                    // on a scheduler thread of Observable.interval.
                    synchronized (StreamBlockMonitor.class) {
                        blockNum++;
                    }
                }
                break;
            case 602:
                startBlockCheck(streamEventListener);
                break;
            default:
                break;
        }

    }

    private static void startBlockCheck(final StreamEventListener listener) {
        stop();
        // Observable.interval first fires ten seconds after subscription and then every ten
        // seconds, on RxJava's computation scheduler by default. The listener captured here stays
        // in use until the next 602 event starts a new check.
        blockCheckSubscription = Observable.interval(10L, TimeUnit.SECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        int count;
                        // The read and the reset share one lock, so a stall counted between them
                        // is not lost. Counts of three or fewer are kept and carry into the next
                        // tick. For example, three stalls followed by two more trigger on the
                        // following tick with a count of 5, which resets the counter to 0.
                        synchronized (StreamBlockMonitor.class) {
                            count = blockNum;
                            if (count > 3) {
                                blockNum = 0;
                            }
                        }
                        if (count > 3) {
                            IKLog.i("StreamBlockUtil", "fetch stream blockNum= " + count);
                            if (listener != null) {
                                listener.onWifiQulityBad();
                            }
                        }
                    }
                });
    }
}
