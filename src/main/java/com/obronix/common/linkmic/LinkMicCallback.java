package com.obronix.common.linkmic;

/**
 * The facade as the reducer and the seat state receive it; it carries no calls of its own.
 */
public interface LinkMicCallback {
}
