package com.wellara.conn.core.handler.event;

/** Fired after each login on a (re)connection; success tells whether the user is logged in. */
public class UserConnectionEvent {

    public final boolean success;

    public UserConnectionEvent(boolean success) {
        this.success = success;
    }
}
