/*
 * The static field running ties instances together. start puts the caller there and stops
 * whichever other timer held it. stop clears it only if the caller is still the holder.
 * updateHeartbeat reaches whichever timer holds it. Each timer owns its executor, created by start
 * and shut down by stop, so a stopped timer can be started again on a fresh thread.
 */
package com.obronix.common.roomcomponent.room.heartbeat;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.roomcomponent.connection.RoomConnSendManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The room heartbeat: from start until stop, sends "nvwa.live.c.hb" with the user and the room
 * every interval (seconds, from the room's config) on its own thread. At most one runs; the
 * room's config push changes the running one's interval through updateHeartbeat.
 */
public class HeartbeatTimer {

    static final String TYPE = "nvwa.live.c.hb";

    private static volatile HeartbeatTimer running;

    private final long uid;
    private final String roomId;
    private int heartbeat;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> task;

    public HeartbeatTimer(int heartbeat, long uid, String roomId) {
        this.heartbeat = heartbeat;
        this.uid = uid;
        this.roomId = roomId;
    }

    public synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "room-heartbeat");
                thread.setDaemon(true);
                return thread;
            });
        }
        // Stopping the previous holder keeps two timers from beating at once when a new one starts
        // before the old one was stopped.
        HeartbeatTimer previous = running;
        if (previous != null && previous != this) {
            previous.stop();
        }
        running = this;
        schedule();
    }

    public synchronized void stop() {
        // A timer stopped after another took over must not clear the newer holder from the slot.
        if (running == this) {
            running = null;
        }
        if (executor != null) {
            // shutdownNow also interrupts a beat in progress; task keeps its old future, which the
            // next schedule call cancels.
            executor.shutdownNow();
            executor = null;
        }
    }

    /** A new interval for the running heartbeat; 1 or less stops it. */
    public static void updateHeartbeat(int heartbeat) {
        HeartbeatTimer timer = running;
        if (timer != null) {
            timer.update(heartbeat);
        }
    }

    private synchronized void update(int newHeartbeat) {
        if (newHeartbeat <= 1) {
            stop();
        } else if (executor != null && newHeartbeat != heartbeat) {
            heartbeat = newHeartbeat;
            schedule();
        }
    }

    private void schedule() {
        if (task != null) {
            // cancel(false) lets a beat that is already sending finish rather than interrupting
            // it.
            task.cancel(false);
        }
        task = executor.scheduleWithFixedDelay(this::beat, heartbeat, heartbeat, TimeUnit.SECONDS);
    }

    private void beat() {
        // No callback is passed, so nothing here sees the reply to a heartbeat.
        RoomConnSendManager.getInstance().sendMessage(TYPE, new HeartbeatParam(uid, roomId), null);
    }

    static class HeartbeatParam extends BaseDataEntity {
        @SerializedName("uid")
        public long uid;

        @SerializedName("room_id")
        public String roomId;

        HeartbeatParam(long uid, String roomId) {
            this.uid = uid;
            this.roomId = roomId;
        }
    }
}
