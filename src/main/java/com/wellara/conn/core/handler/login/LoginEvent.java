package com.wellara.conn.core.handler.login;

import com.wellara.conn.core.handler.event.UserConnectionEvent;

/** The login's outcome, its time in ms and, on failure, why. */
public class LoginEvent extends UserConnectionEvent {

    public final long cost;
    public final Throwable cause;

    public LoginEvent(boolean success, long cost, Throwable cause) {
        super(success);
        this.cost = cost;
        this.cause = cause;
    }
}
