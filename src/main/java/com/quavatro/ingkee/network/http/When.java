package com.quavatro.ingkee.network.http;

/**
 * When a required parameter must be present: always, or only when a parameter it is bound to is.
 */
public enum When {
    ALWAYS,
    BIND
}
