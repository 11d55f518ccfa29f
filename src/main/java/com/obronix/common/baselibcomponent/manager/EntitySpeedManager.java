/*
 * Releases values one after another with a spacing between them. Each added entity gets a due time
 * the spacing after the previous one still pending, goes into a DelayQueue, and a single worker
 * thread takes entities as they come due and passes their data to the latest listener. The worker
 * starts on the first add and runs until stopAndClear interrupts it; a later add then starts a
 * fresh executor. Methods that change this state are synchronized, and the worker reads the
 * listener through a volatile field.
 */
package com.obronix.common.baselibcomponent.manager;

import com.obronix.common.baselibcomponent.entity.DelayEntity;
import com.obronix.common.baselibcomponent.listener.DelayDataListener;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EntitySpeedManager<T> {
    /**
     * 不设置时间的话，中间间隔默认延迟
     */
    private static final long DEFAULT_DUR_DELAY_TIME = 160;

    private long mDelayDurTime;
    private DelayQueue<DelayEntity> delayQueue = new DelayQueue<>();
    private ExecutorService executor = Executors.newCachedThreadPool();
    private volatile boolean isStarting;
    private volatile DelayDataListener<T> mListener;
    private DelayEntity<T> lastDelayEntity;


    /**
     * 一个线程来接收队列里延迟的实体，再通过回调来回传出去
     *
     * @param delayEntity 延迟操作的实体
     * @param listener    实体延迟操作完了以后，触发的回调实体
     */
    public void delaySpeedAndGetEntity(DelayEntity<T> delayEntity, DelayDataListener<T> listener) {
        delaySpeedAndGetEntity(delayEntity, listener, -1);
    }

    /**
     * 内存回收
     */
    public synchronized void stopAndClear() {
        if (!executor.isShutdown()) {
            // Interrupts the worker blocked in take(), which ends its loop; the next
            // delaySpeedAndGetEntity starts a new executor.
            executor.shutdownNow();
        }
        isStarting = false;
        delayQueue.clear();
        mListener = null;
        lastDelayEntity = null;
    }

    /**
     * 一个线程来接收队列里延迟的实体，再通过回调来回传出去
     *
     * @param delayEntity 延迟操作的实体
     * @param listener    实体延迟操作完了以后，触发的回调实体
     * @param delayTime   每一个实体延迟的时间间隔
     */
    public synchronized void delaySpeedAndGetEntity(DelayEntity<T> delayEntity, DelayDataListener<T> listener, long delayTime) {
        // -1 selects the 160 ms default; any other value, including 0, is used as given.
        mDelayDurTime = delayTime == -1 ? DEFAULT_DUR_DELAY_TIME : delayTime;
        mListener = listener;
        // Chains due times: if the last entity is 100 ms from due and the spacing is 160, this one
        // gets 260; if the last one is already past due, the spacing restarts from now.
        if (lastDelayEntity == null) {
            delayEntity.setDelayTime(mDelayDurTime);
        } else {
            delayEntity.setDelayTime(lastDelayEntity.getDurTime() + mDelayDurTime);
            if (lastDelayEntity.getDurTime() < 0) {
                lastDelayEntity = null;
                delayEntity.setDelayTime(mDelayDurTime);
            }
        }
        delayQueue.add(delayEntity);
        lastDelayEntity = delayEntity;
        // One worker serves the queue, so later adds only enqueue.
        if (isStarting) {
            return;
        }
        isStarting = true;
        if (executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        DelayEntity take = delayQueue.take();
                        // Read once per item, so a listener replaced by a later add or cleared by
                        // stopAndClear takes effect; with none, the item is dropped.
                        DelayDataListener<T> listener = mListener;
                        if (listener != null) {
                            listener.onDelayedData((T) take.getRealData());
                        }
                    } catch (InterruptedException e) {
                        // Interrupted by stopAndClear: the loop ends with this thread.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });

    }
}
