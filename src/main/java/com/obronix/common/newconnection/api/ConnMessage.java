/*
 * Pairs an event with its JSON and is recycled through a pool that keeps at most ten spare
 * instances; obtain reuses a pooled instance or allocates a new one.
 */
package com.obronix.common.newconnection.api;

import androidx.core.util.Pools;

import org.json.JSONObject;

public class ConnMessage {

    private static final Pools.Pool<ConnMessage> pool = new Pools.SimplePool<>(10);
    public String event;
    public JSONObject data;

    private ConnMessage() {}

    public static ConnMessage obtain(String event, JSONObject data) {
        ConnMessage msg = pool.acquire();
        if (msg == null) {
            msg = new ConnMessage();
        }
        msg.event = event;
        msg.data = data;
        return msg;
    }

    /**
     * Package-private, so only this package returns messages to the pool; afterwards both fields
     * are null.
     */
    void release() {
        event = null;
        data = null;
        pool.release(this);
    }
}
