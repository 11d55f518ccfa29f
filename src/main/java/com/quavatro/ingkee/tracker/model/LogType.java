package com.quavatro.ingkee.tracker.model;

/** Event types (md_etype). */
public final class LogType {
    public static final String Action = "action";

    private LogType() {
    }
}
