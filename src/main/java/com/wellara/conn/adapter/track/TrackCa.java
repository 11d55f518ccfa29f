/*
 * Logs the connection's outcomes under one tag as a state observer: the dial result with its
 * address or cause and the time it took, each channel close, and login results taken from the
 * client's user events.
 */
package com.wellara.conn.adapter.track;

import android.util.Log;

import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.handler.login.LoginEvent;

/** Tracks the connection's outcomes (dial, login, breaks) with their times in the log. */
public class TrackCa implements ConnStateObserver {

    private static final String TAG = "ConnTrack";

    @Override
    public void onConnectSuccess(ConnAddress address, long cost) {
        Log.i(TAG, "connect " + address + " in " + cost + " ms");
    }

    @Override
    public void onConnectFailed(Throwable cause, long cost) {
        Log.i(TAG, "connect failed after " + cost + " ms: " + cause);
    }

    @Override
    public void onChannelInActive() {
        Log.i(TAG, "connection closed");
    }

    @Override
    public void onUserEvent(Object event) {
        // Only LoginEvent is logged; handshake, heartbeat and parse-failure events reach this
        // observer but are ignored.
        if (event instanceof LoginEvent) {
            LoginEvent login = (LoginEvent) event;
            Log.i(TAG, "login " + (login.success ? "ok" : "failed: " + login.cause) + " in " + login.cost + " ms");
        }
    }
}
