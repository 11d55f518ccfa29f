/*
 * Reruns the connection config fetch on one daemon thread, reading the uid and app key that
 * setConnData last stored, so new values take effect from the next run; calling startRefreshConfig
 * again restarts the schedule.
 */
package com.obronix.common.newconnection.api;

import android.util.Log;

import com.wellara.conn.adapter.config.ConnConfigManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Fetches the connection config again for the uid and app key now and then every ten minutes. */
public class NewConnConfigRefreshExecutor {

    static final long REFRESH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(10);
    private static final NewConnConfigRefreshExecutor INSTANCE = new NewConnConfigRefreshExecutor();

    /**
     * One thread means runs never overlap, and as a daemon it does not hold the process open.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "conn-config-refresh");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long uid;
    private volatile String appKey;
    private ScheduledFuture<?> task;

    public static NewConnConfigRefreshExecutor getInstance() {
        return INSTANCE;
    }

    public void setConnData(long uid, String appKey) {
        this.uid = uid;
        this.appKey = appKey;
    }

    public synchronized void startRefreshConfig() {
        // cancel(false) lets a run already in progress finish; the new schedule then begins with
        // an immediate run.
        if (task != null) {
            task.cancel(false);
        }
        // The delay counts from the end of one run to the start of the next; a failure in
        // getAddresses is only logged, so later runs still happen.
        task = executor.scheduleWithFixedDelay(() -> {
            ConnConfigManager config = ConnConfigManager.getInstance();
            config.init(null, appKey, uid);
            try {
                config.getAddresses();
            } catch (Exception e) {
                Log.w("ConnConfigRefresh", "connection config not fetched", e);
            }
        }, 0, REFRESH_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }
}
