package com.quavatro.ingkee.location.log;

/**
 * Receives LocationManager's log lines.
 */
public interface LocationLogger {

    void log(String msg);
}
