package com.quavatro.ingkee.tracker.model;

/**
 * Event types (md_etype) of track events.
 */
public final class LogType {

    /** Something the user or the app did. */
    public static final String Action = "action";

    private LogType() {
    }
}
