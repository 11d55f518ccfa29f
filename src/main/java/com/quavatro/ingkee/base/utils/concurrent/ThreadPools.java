package com.quavatro.ingkee.base.utils.concurrent;

import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.guava.Suppliers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The process's shared background pool, created on first use: threads are made as needed, kept
 * 60 s when idle, and are daemons, so they never hold the process open. executor and
 * executorSupplier hand out the same pool (HTTP calls and other background work).
 */
public final class ThreadPools {

    public static final Supplier<ExecutorService> executorSupplier = Suppliers.memoize(new Supplier<ExecutorService>() {
        @Override
        public ExecutorService get() {
            final AtomicInteger count = new AtomicInteger();
            return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "ingkee-pool-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    });

    public static final Supplier<ExecutorService> executor = executorSupplier;

    private ThreadPools() {
    }
}
