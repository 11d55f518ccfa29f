package com.quavatro.ingkee.network.http;

/**
 * How often a timed-out request is sent again, and how long to wait before each new attempt.
 */
public interface RetryPolicy {

    int getMaxRetryCount();

    /**
     * The wait before retry number retry (1 for the first retry).
     */
    long getRetryDelayMillis(int retry);
}
