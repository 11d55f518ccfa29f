package com.quavatro.ingkee.network.http.priority;

/**
 * The urgency a request is made with.
 */
public enum Priority {
    LOW,
    NORMAL,
    HIGH
}
